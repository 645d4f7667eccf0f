/*
 * Shows one level of a system menu as a grid of entries. The level is picked by a string resource
 * id in the hosting activity's intent extras, and the entries are filtered by session state such
 * as roadside inspection mode, ELD exemption, user flags and the live ELD connection. onAttach
 * binds the host as the controller, and onCreateView binds the title and grid views.
 * onActivityCreated then calls populateMenu, which needs those views to exist already.
 * populateMenu collects resource ids, resolves them to text and gives both to MenuAdapter, which
 * builds one row per entry and wires click listeners keyed by the entry's resource id.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milafen.kmb.EldConnection;
import androidx.fragment.app.FragmentActivity;

import app.state.SessionState;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import java.util.ArrayList;

import text.HostErrorText;
import app.ui.listeners.SystemMenuActionListener;
import app.ui.listeners.SystemMenuSelectListener;

import app.controller.SystemMenuController;

public class SystemMenuFrag extends BaseFragment {

    /**
     * Assigned in onAttach from the host activity and null before then.
     */
    public SystemMenuController fragmentsCallback;

    /**
     * Both views are bound in onCreateView; populateMenu dereferences them without checks, so it
     * must run only after the view is created.
     */
    public TextView tvTitle;
    public GridView grdMenu;

    /**
     * Requires intent extras that hold the title and the menu id. Each entry is identified by its
     * string resource id, which serves as both its label source and the value handed to the click
     * listeners.
     */
    public final void populateMenu() {
        //Read the parameters passed in
        Bundle extras = this.getActivity().getIntent().getExtras();
        // The extras are keyed by the localized text of R.string.title and R.string.menu, not by
        // fixed literals.
        String title = extras.getString(this.getActivity().getString(R.string.title));

        ArrayList<Integer> menuItems = new ArrayList<Integer>();

        tvTitle.setText(title);

        // get the current menu
        int currentMenu = extras.getInt(this.getActivity().getString(R.string.menu));

        // roadside inspection mode limits the available menu items
        boolean isRoadsideInspectionMode = SessionState.getInstance().roadsideInspection;

        // determine if the driver is exempt from ELD
        EmployeeLog currentLog = SessionState.getInstance().currentLog;
        // With no current log the driver is treated as not exempt.
        boolean isExemptFromELDUse = false;
        if(currentLog != null){
            isExemptFromELDUse = currentLog.isExemptFromELDUse();
        }
        // will hold the values to pass to the adapter
        Integer[] itemIds = null;

        // add menu items to the list
        if (currentMenu == R.string.mnu_sysmenu) {
            // Standard menu list for driver and team driver

            if(!isRoadsideInspectionMode){
                menuItems.add(R.string.mnu_sysmenu_records);
            }
            menuItems.add(R.string.mnu_sysmenu_reports);

            // Users allowed at well sites get neither team driver entry; the current user is
            // dereferenced here without a null check.
            if (SessionState.getInstance().getCurrentUser().isWellSiteAllowed() == false) {
                if (!isRoadsideInspectionMode) {
                    menuItems.add(R.string.mnu_sysmenu_teamdriver);
                }
                if (!isRoadsideInspectionMode) {
                    menuItems.add(R.string.mnu_sysmenu_teamdrivershare);
                }
            }
            menuItems.add(R.string.mnu_sysmenu_diag);
            menuItems.add(R.string.mnu_sysmenu_file);

        } else if (currentMenu == R.string.mnu_sysmenu_records) {
            if (!isExemptFromELDUse) {
                menuItems.add(R.string.mnu_recordmenu_tripinfo);
            }
            menuItems.add(R.string.mnu_recordmenu_emprules);
            menuItems.add(R.string.mnu_recordmenu_download);

            // Only show this menu item for ELD logs
            EmployeeLog log = SessionState.getInstance().currentLog;
            // A null log counts as not exempt, the same rule as the earlier isExemptFromELDUse.
            boolean isEmpLessELDMode = (log != null ? log.isExemptFromELDUse() : false);

            // Example: mandate inactive and log exempt gives the submit-logs entry; mandate
            // inactive, log not exempt gives certify/submit. A null user also falls to
            // certify/submit.
            if (SessionState.getInstance().getCurrentUser() != null && (SessionState.isEldMandateActive() || isEmpLessELDMode)) {
                menuItems.add(R.string.lblsubmitlogstitle);
            } else {
                menuItems.add(R.string.mnu_recordmenu_certifysubmit);
            }

            menuItems.add(R.string.mnu_recordmenu_unidentifiedeldevents);
            int carrierAssociationStatus = SessionState.getInstance().getCurrentUser().carrierAssociationStatus.value;
            // A status value of 1 or 5 hides fuel purchase editing; any other value, such as 3,
            // shows it.
            if (carrierAssociationStatus != 1 && carrierAssociationStatus != 5) {
                menuItems.add(R.string.mnu_recordmenu_editfuelpurchases);
            }

        } else if (currentMenu == R.string.mnu_sysmenu_reports) {
            // Standard reports menu
            menuItems.add(R.string.mnu_reportsmenu_dutystatus);
            menuItems.add(R.string.mnu_reportsmenu_eldevents);
            menuItems.add(R.string.mnu_reportsmenu_availhours);
            menuItems.add(R.string.mnu_reportsmenu_dailyhours);
            menuItems.add(R.string.mnu_reportsmenu_failurereport);
            menuItems.add(R.string.mnu_reportsmenu_locationcodes);
            menuItems.add(R.string.mnu_reportsmenu_datausage);
            menuItems.add(R.string.mnu_reportsmenu_malfunctionanddatadiagnostic);
            // The driver limits report appears only when copilot is enabled in the session.
            if (SessionState.getInstance().isCopilotEnabled())
                menuItems.add(R.string.mnu_reportsmenu_driverlimits);

        } else if (currentMenu == R.string.mnu_sysmenu_teamdriver) {
            menuItems.add(R.string.mnu_teamdrivermenu_start);
            menuItems.add(R.string.mnu_teamdrivermenu_end);

        } else if (currentMenu == R.string.mnu_sysmenu_teamdrivershare) {
            menuItems.add(R.string.mnu_teamdriversharemenu_login);
            menuItems.add(R.string.mnu_teamdriversharemenu_switch);
            menuItems.add(R.string.mnu_teamdriversharemenu_logout);
        } else if (currentMenu == R.string.mnu_sysmenu_diag) {
            menuItems.add(R.string.mnu_diagmenu_appsettings);
            menuItems.add(R.string.mnu_diagmenu_eldconfig);
            menuItems.add(R.string.mnu_diagmenu_elddata);
            if (!isRoadsideInspectionMode) {
                menuItems.add(R.string.mnu_diagmenu_elddiscovery);
            }
            if (!isRoadsideInspectionMode) {
                menuItems.add(R.string.mnu_diagmenu_seteldconfig);
            }
            // Connection state is sampled once, while the list is built. The grid does not change
            // if the ELD connects or disconnects afterwards.
            if (EldConnection.isConnected()) {
                menuItems.add(R.string.mnu_diagmenu_eldselftest);
            }
            if (SessionState.getInstance().getCompanyConfig().isSelralinEnabled()) {
                menuItems.add(R.string.mnu_diagmenu_geotabconfig);
            }
            if (SessionState.getInstance().getTripCache().tetheredUsbEnabled) {
                menuItems.add(R.string.mnu_diagmenu_tetheredusbconfig);
            }
            menuItems.add(R.string.mnu_diagmenu_uploaddiag);
            if (!isRoadsideInspectionMode && EldConnection.isConnected()) {
              menuItems.add(R.string.mnu_diagmenu_odometercalibration);
            }
        } else if (currentMenu == R.string.mnu_sysmenu_file) {
            // Roadside inspection mode replaces the whole file menu with a single entry.
            if (!isRoadsideInspectionMode) {
                menuItems.add(R.string.mnu_filemenu_changepassword);
                menuItems.add(R.string.mnu_filemenu_roadsideinspection);
                menuItems.add(R.string.mnu_filemenu_admin);
                menuItems.add(R.string.mnu_filemenu_requestlogs);
                menuItems.add(R.string.mnu_filemenu_logoff);
                menuItems.add(R.string.mnu_filemenu_legal);
                menuItems.add(R.string.mnu_filemenu_software_licenses);
            } else {
                menuItems.add(R.string.mnu_filemenu_roadsideinspectionenabled);
            }
        }

        // populate the arrays to pass into the adapter
        itemIds = new Integer[menuItems.size()];
        // toArray fills the presized array in list order, and itemStrs is filled at the same
        // indices, so label i always pairs with id i.
        itemIds = menuItems.toArray(itemIds);
        String[] itemStrs = new String[menuItems.size()];

        for (int i = 0; i < menuItems.size(); i++) {
            itemStrs[i] = this.getActivity().getString(itemIds[i]);
        }

        // getView is overridden below, so this resource argument never drives row inflation.
        MenuAdapter adapter = new MenuAdapter(this.getActivity(), R.id.lblReportName, itemStrs, itemIds);
        grdMenu.setAdapter(adapter);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so tvTitle and grdMenu are already bound when populateMenu uses
        // them.
        populateMenu();
    }

    /**
     * Holds the resource ids parallel to the label strings passed to the base adapter.
     */
    public final class MenuAdapter extends ArrayAdapter<String> {
        public final Integer[] itemIds;
        public final SystemMenuFrag outer = SystemMenuFrag.this;

        public MenuAdapter(FragmentActivity fragmentActivity, int id, String[] itemStrs, Integer[] itemIds) {
            super(fragmentActivity, id, itemStrs);
            this.itemIds = itemIds;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Always inflate a new view
            convertView = SystemMenuFrag.this.getActivity().getLayoutInflater().inflate(R.layout.systemmenuitem, null);
            // Prevent focus from being set on the row
            ((GridView) parent).setFocusable(false);
            ((GridView) parent).setFocusableInTouchMode(false);

            // The label is resolved again from the id rather than taken from the base adapter's
            // string at this position.
            int titleMessageId = this.itemIds[position];
            String title = SystemMenuFrag.this.getString(titleMessageId);

            TextView textView = ((TextView) convertView.findViewById(R.id.lblReportName));
            textView.setText(title);

            ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.ImageButton01);

            // Both the row and its button take the grid position as their view id.
            convertView.setId(position);
            imageButton.setId(position);

            // if the user clicks on the name, also open the menu
            convertView.setOnClickListener(new SystemMenuSelectListener(this, titleMessageId));
            imageButton.setOnClickListener(new SystemMenuActionListener(this, titleMessageId));
            return convertView;
        }

        // not used
        @Override
        public final long getItemId(int position) {
            // Always 0, so the grid's item ids carry no identity; the resource id in itemIds is
            // what identifies an entry.
            return 0;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a SystemMenuController fails here at attach time, with a message
            // naming the activity, instead of failing later on a callback.
            fragmentsCallback = (SystemMenuController) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(), " must implement SystemMenuFragControllerMethods"));

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.f_systemmenu, container, false);

        this.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        this.grdMenu = (GridView) v.findViewById(R.id.grdMenu);
        return v;
    }


}
