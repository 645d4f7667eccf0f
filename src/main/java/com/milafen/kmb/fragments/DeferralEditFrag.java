/*
 * Lets the user pick a Canadian off-duty deferral for the current log and enter its minutes.
 * onAttach requires the host activity to supply the save and cancel actions, and onCreateView
 * caches the spinner, label and minutes field. onActivityCreated then loads the current log and
 * its deferral status, fills the two-entry spinner, selects the log's deferral type, fills the
 * minutes field and may lock the spinner. The selection listener is attached only while resumed
 * and shows the minutes field for any choice other than None. getDeferredMinutes reads the final
 * value.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import com.milafen.kmb.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldEventDeferralController;
import app.rules.CddDeferral;
import app.rules.CodedValue;
import app.ui.listeners.DeferralEditFocusListener;
import text.HostErrorText;

import com.milafen.kmb.ActionClickListener2;
import com.milafen.kmb.ViewActionClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbui.R;

import solretix.DeferralResult;

import java.util.ArrayList;

import actions.CancelDeferralFragActions;
import actions.SaveDeferralFragActions;

import app.logs.CachedProviderFactory;

public class DeferralEditFrag extends BaseFragment 
{
	/**
	 * Copied from deferralData.time in onActivityCreated and written to the saved state under
	 * "DeferrableMinutes".
	 */
	public int deferrableMinutes = 0;
	/**
	 * May be set before onActivityCreated runs; it is fetched from the deferral controller only
	 * when still null.
	 */
	public DeferralResult deferralData;
	public Spinner deferralSpinner;
	public EditText deferralTimeEdit;
	public TextView deferralTimeLabel;
	public CancelDeferralFragActions cancelActions;

	public SaveDeferralFragActions saveActions;
	public static final int DEFERRAL_NONE = 0;
	/**
	 * Attached in onResume and removed in onPause.
	 */
	public final SpinnerSelectionListener spinnerListener = new SpinnerSelectionListener();

	// Minutes entered for the deferral, or 0 when no deferral is selected
	public final int getDeferredMinutes() 
	{
		// The spinner position becomes the deferral code, so the list order must match the codes:
		// position 0 is None and position 1 is day one.
		CddDeferral selected = new CddDeferral(this.deferralSpinner.getSelectedItemPosition());

		// Once a deferral is selected, the field must hold a whole number. Empty or non-numeric
		// text gives 0, which the submit check rejects. Surrounding spaces are trimmed first.
		try {
			// With day one selected, text " 120 " gives 120 and "abc" gives 0. With None selected,
			// the field is not read at all.
			return (selected.code == DEFERRAL_NONE) ? 0 : Integer.parseInt(this.deferralTimeEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        // The log can be null, in which case the spinner and minutes field are left unfilled.
        EmployeeLog log = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().getCurrentLog();

        if (this.deferralData == null) {

            // AppContext is initialised before the controller call that needs it, and only when
            // the status must be fetched.
            AppContext ctx = (AppContext) AppContext.getInstance();
            ctx.init();

            this.deferralData = EmployeeLogEldEventDeferralController.getDeferralStatus(log);
        }
        // The cast narrows the status time to an int minute count.
        this.deferrableMinutes = (int) this.deferralData.time;

        View localView = this.getView();
        // When getView() is null, a fresh layout is inflated so the button lookups below still
        // have a view to search.
        if (localView == null) localView = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.f_deferraledit, null);

        if (log != null)
		{
			CodedValue existingDeferralType = log.getCanadaDeferralType();
			// A log with no deferral type opens the spinner on day one rather than None.
			if(existingDeferralType.code == DEFERRAL_NONE)
			{
				// Default to a day-one deferral
				existingDeferralType = new CddDeferral(1);
			}
			
			//Note: as new deferral days show up they should be added as elements
			//to the arrayItems array.
			final ArrayList<String> arrayItems = new ArrayList<String>();
			arrayItems.add(this.getString(com.milafen.kmbapi.R.string.cddeferral_none));
			arrayItems.add(this.getString(com.milafen.kmbapi.R.string.cddeferral_dayone));
			
			// The adapter receives a copy of arrayItems, so later changes to arrayItems do not
			// reach the spinner.
			ArrayAdapter<String> spinnerArrayAdapter  = new ArrayAdapter<String>(this.getActivity(), R.layout.kmb_spinner_item, new ArrayList<String>(arrayItems));
			spinnerArrayAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);

			this.deferralSpinner.setAdapter(spinnerArrayAdapter);

			// Selection is found by matching the type's description against the label strings, so
			// descriptions must equal the labels exactly.
			this.deferralSpinner.setSelection(spinnerArrayAdapter.getPosition(existingDeferralType.getDescription()));

			//If there is no deferral for this log or it is a "None" deferral has be set, then disable the spinner to prevent it from being changed.
			final EmployeeLogEldEventDeferralController deferralController = new EmployeeLogEldEventDeferralController();
			final EmployeeLogEldEventDeferral deferral = deferralController.getDeferralForLog(log.getPrimaryKey());
			// With no deferral record, or a status of 0, the field shows the deferrable minutes
			// and the spinner is locked. Otherwise the field shows the stored deferred minutes and
			// the spinner stays editable.
			if(deferral == null || deferral.getOffDutyTimeDeferralStatus() == 0)
			{
				this.deferralTimeEdit.setText(Integer.toString(this.deferrableMinutes));
				this.deferralSpinner.setEnabled(false);
				this.deferralSpinner.setClickable(false);
			}
			else
			{
				this.deferralTimeEdit.setText(Integer.toString(deferral.getOffDutyTimeDeferred()));
			}

			((Button) localView.findViewById(R.id.btnSave)).setOnClickListener(new ViewActionClickListener(this, 5));

			((Button) localView.findViewById(R.id.btnCancel)).setOnClickListener(new ActionClickListener2(this, 6));
		}
	}

	@Override
	public final void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The host must implement both action interfaces. Each failed cast is rethrown with a
			// message that names the activity.
			this.saveActions = (SaveDeferralFragActions) activity;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(), " must implement SaveDeferralFragActions"));
		}

		try
		{
			this.cancelActions = (CancelDeferralFragActions) activity;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(), " must implement CancelDeferralFragActions"));
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View layout = inflater.inflate(R.layout.f_deferraledit, container, false);
		this.deferralSpinner = (Spinner) layout.findViewById(R.id.cboDeferral);
		this.deferralTimeLabel = (TextView) layout.findViewById(R.id.lblDeferralTime);
		this.deferralTimeEdit = (EditText) layout.findViewById(R.id.editOffDutyTimeDeferred);

		// The focus listener gets the fragment itself, so it can reach the fields cached here.
		this.deferralTimeEdit.setOnFocusChangeListener(new DeferralEditFocusListener(this));
		return layout;
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// While paused, selection changes do not toggle the minutes field.
		this.deferralSpinner.setOnItemSelectedListener(null);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		this.deferralSpinner.setOnItemSelectedListener(this.spinnerListener);
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("DeferrableMinutes", this.deferrableMinutes);
	}

	/**
	 * Position 0 (None) hides and disables the minutes field and its label. Any other position
	 * shows and enables them. Only the hide branch changes the field's background.
	 */
	private final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
		{
			if (position == 0)
			{
				DeferralEditFrag.this.deferralTimeEdit.setVisibility(View.GONE);
				DeferralEditFrag.this.deferralTimeLabel.setVisibility(View.GONE);
				DeferralEditFrag.this.deferralTimeEdit.setEnabled(false);
				DeferralEditFrag.this.deferralTimeEdit.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				DeferralEditFrag.this.deferralTimeEdit.setEnabled(true);
				DeferralEditFrag.this.deferralTimeEdit.setVisibility(View.VISIBLE);
				DeferralEditFrag.this.deferralTimeLabel.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Nothing happens when the selection is cleared, so the field keeps its last visibility.
		 */
		@Override
		public final void onNothingSelected(final AdapterView<?> parent)
		{
		}

	}
}
