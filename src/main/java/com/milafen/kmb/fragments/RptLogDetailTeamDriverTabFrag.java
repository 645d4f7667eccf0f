/*
 * Builds a report tab that lists the team drivers of the current employee log in a grid. The
 * drivers come from the session service's sorted list and are copied into a new list. If there are
 * none, one blank driver is added. The emptyPlaceholder field is set in onCreateView and read by
 * TeamDriverAdapter.getView, so every row's time columns are blanked when the grid holds only the
 * placeholder. When there is no current log, the grid gets no adapter.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.os.Bundle;
import com.milafen.kmb.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.logs.CachedProviderFactory;
import app.datastore.EmployeeLogService;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.TeamDriver;
import com.milafen.kmbui.R;

import java.util.List;

public class RptLogDetailTeamDriverTabFrag extends BaseFragment {

	public GridView gridView;
	/**
	 * This is true only when the last onCreateView found no team drivers. It must be set before
	 * the adapter is attached, because getView reads it for every row.
	 */
	public boolean emptyPlaceholder = false;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabteamdrivers, container, false);
		
		this.gridView = (GridView) view.findViewById(R.id.grdTeamDriver);

        // set adapter to show the log's team drivers on the grid view
        EmployeeLogService sessionService = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
        EmployeeLog theLog = sessionService.getCurrentLog();
        
        if (theLog != null) {
            // The sorted result is copied so the placeholder can be added without touching the
            // session's list.
            List<TeamDriver> teamDrivers = new java.util.ArrayList<TeamDriver>(sessionService.getSortedTeamDrivers(theLog));
            
            emptyPlaceholder = teamDrivers.isEmpty();
            if(emptyPlaceholder) {
            	// The empty display name makes getView leave the name cell blank for this row.
            	TeamDriver emptyTeamDriver = new TeamDriver();
            	emptyTeamDriver.setDisplayName("");
            	teamDrivers.add(emptyTeamDriver);
            }
            
            TeamDriverAdapter teamDriverAdapter = new TeamDriverAdapter(getActivity(), R.layout.grddutystatus, teamDrivers);
            this.gridView.setAdapter(teamDriverAdapter);
        }
        
		return view;
	}
	
	public final class TeamDriverAdapter extends ArrayAdapter<TeamDriver> {
		 
        public final List<TeamDriver> items;
 
        public TeamDriverAdapter(FragmentActivity activity, int textViewResourceId, List<TeamDriver> items) {
                super(activity, textViewResourceId, items);
                // This keeps the same list the ArrayAdapter holds, so positions from the grid
                // index it directly.
                this.items = items;
        }
        
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused as is, and a new row is inflated only when none is
                // supplied.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.grdteamdrivers, null);
                }
                TeamDriver o = this.items.get(position);
            
                TextView tvStart = (TextView)v.findViewById(R.id.tvStart); 
                TextView tvEnd = (TextView)v.findViewById(R.id.tvEnd);
                TextView tvName = (TextView)v.findViewById(R.id.tvName);
                
                String startDate;
                String endDate;
                
                // For the placeholder both times are blank. For a real driver, a missing start or
                // end time shows as "-", which marks an open or unknown boundary.
                if(emptyPlaceholder) {
                	startDate = "";
                	endDate = "";
                } else {
                	if (o.getStartTime() == null) {
                		startDate = "-";
                	} else {
                		// Here the time is formatted directly, unlike in the failures tab, which
                		// calls toDate first.
                		startDate = DateFormats.logTimeFormat.format(o.getStartTime());
                	}
                
                	if (o.getEndTime() == null) {
                		endDate = "-";
                	} else {
                		endDate = DateFormats.logTimeFormat.format(o.getEndTime());
                	}
                }

                tvStart.setText(startDate);
                tvEnd.setText(endDate);
                
                // A non-empty name is shown with the employee id in brackets, for example name
                // "Driver A" and id 7 give "Driver A, (7)". An empty name, as on the placeholder,
                // clears the cell so a recycled row does not keep old text.
                if(o.getDisplayName().length() > 0) {
                	tvName.setText(String.format("%1$s, (%2$s)", o.getDisplayName(), o.getEmployeeId()));
                } else {
                	tvName.setText("");
                }
                
                return v;
        }
	}
}
