/*
 * Shows a pending additional-hours edit for one employee log and lets the user accept it or reject
 * it with an annotation. onCreate adds the content fragment, takes the log key and date from
 * intent extras or the session, and starts a LoadDataTask. loadData fetches the preview event and
 * loadControls shows it. Action items map to onActionItemSelected by position. saveData writes the
 * accepted or rejected hours, reloads the original record and, on accept, marks the log changed
 * and uncertified. showingActions switches the menu between Accept/Reject/Done and Done alone.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.milafen.kmb.fragments.EditAdditionalHoursRequestFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbui.R;

import app.datastore.EmployeeLogService;
import solretix.EditMode;
import app.logs.CachedProviderFactory;
import app.state.SessionState;
import events.EventStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditAdditionalHoursRequest extends BaseActivity {

	/**
	 * Any value other than ACCEPT, including null, is saved as a rejection in saveData.
	 */
	public EditAction action;
	public EditAdditionalHoursRequestFrag fragment;
	public String annotation;
	public int logKey = 0;
	public Date logDate = null;
	public EmployeeLogEldEventAdditionalHours additionalHours = null;
	/**
	 * Session service fetched once at construction; also installed as the controller in
	 * initController.
	 */
	public final EmployeeLogService editService = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
	public boolean showingActions = true;
	
	public enum EditAction {
		ACCEPT, REJECT
	}

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check for UI preference
		if (savedInstanceState != null) {
			// Restores the flag written under the same key in onSaveInstanceState.
			showingActions = savedInstanceState.getBoolean("_isShowingLeftNavDisplayActions");

		}

		this.setContentView(R.layout.baselayout);

		// add the fragment
		EditAdditionalHoursRequestFrag frag = new EditAdditionalHoursRequestFrag();
		loadContentFragment(frag, false);

		if (this.getIntent() != null) {
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				// With extras present, the key and date come only from them.
				this.logKey = extras.getInt("employeeLogKey");
				String logDateString = extras.getString("employeeLogDate");
				this.logDate = DateFormats.parse(logDateString);
			} else {
				// Without extras, the session's current log is reviewed.
				this.logKey = SessionState.getInstance().currentLogKey;
				this.logDate = SessionState.getInstance().currentLogDate;
			}
		}

		// Begin loading data
		taskHolder.loadDataTask = new LoadDataTask(this);
		taskHolder.loadDataTask.execute();
	}

	@Override
	public final void findContentFragment() {
		super.findContentFragment();
		fragment = (EditAdditionalHoursRequestFrag)getSupportFragmentManager().findFragmentById(R.id.content_fragment);
	}
	
	@Override
	public final void onActionItemSelected(int result) {

		// Positions follow getActionItems: 0 Accept (or Done once actions are hidden), 1 Reject, 2
		// Done.
		switch(result) {
		case 0:
			if (showingActions) {
				runOnUiThread(new AdditionalHoursEditRunnable(this));
			} else {
				this.finish();
			}

			break;
		// Reject button
		case 1:
			// Show the reject annotation screen
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated against the fragment's view for layout parameters but not attached; the
			// dialog hosts it.
			View annotationView = inflater.inflate(R.layout.f_annotation, (ViewGroup) fragment.getView(), false);
			TextView lblTitle = annotationView.findViewById(R.id.lblTitle);
			TextView lblMessage = annotationView.findViewById(R.id.lblMessage);
			EditText editText = annotationView.findViewById(R.id.editAnnotation);

			lblTitle.setText(R.string.lblreviewadditionalhoursedits);
			lblMessage.setText(R.string.lblConfirmEditRejects);

			// Setup the dialog parameters.
			b.setView(annotationView);
			b.setCancelable(false);
			// RejectHoursClickListener receives the text field so the annotation entered there can
			// be used.
			b = b.setPositiveButton(getString(R.string.reject), new RejectHoursClickListener(this, editText));
			b = b.setNegativeButton(getString(R.string.btncancel), new DismissClickListener(this));
			dismissOpenDialogs();

			// Display the dialog, and disable the 'Reject' button.
			AlertDialog dialog = b.create();
			editText.addTextChangedListener(new ButtonEnablingTextWatcher(dialog, editText));
			dialog.show();
			// Reject starts disabled once the dialog is showing; the watcher attached to the text
			// field above is given the dialog.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			break;

		case 2:
			// Clears the shared dialog reference before closing.
			BaseActivity.activeDialog = null;
			this.finish();

			break;
		}
	}
	
	@Override
	public final void onTaskFinished(boolean success) {
		if (success) {

			// On success the record is redisplayed, and the menu drops to Done alone, whose
			// position 0 now finishes the screen.
			fragment.showRequest(logDate, additionalHours);
			showingActions = false;
			refreshActionItems();

			// Tell the user that the edit changes were rejected
			if (action != EditAction.ACCEPT) {
				// Shown for every action other than ACCEPT.
				fragment.showErrorMessage(getString(R.string.lblRejectedEditChanges));
			}
		}
	}

	@Override
	public final void loadData() {
		List loadedHours = editService.queryEventsByType(logKey, null, EditMode.ACCEPT_PREVIEW);
		// The record is taken only when exactly one event comes back; otherwise additionalHours is
		// left unchanged.
		if (loadedHours != null && loadedHours.size() == 1) {
			additionalHours = (EmployeeLogEldEventAdditionalHours)loadedHours.get(0);
		}
	}
	
	@Override
	public final boolean saveData() {
		List editedHours;

		// Rejected edits are saved with the annotation.
		if (action == EditAction.ACCEPT) {
			// Accept queries without an annotation; reject passes the annotation with
			// REJECT_DATABASE.
			editedHours = editService.queryEventsByType(logKey, null, EditMode.ACCEPT_DATABASE);
		} else {
			editedHours = editService.queryEventsByType(logKey, annotation, EditMode.REJECT_DATABASE);
		}

		// The untyped list is copied into a typed array for saveAdditionalHours.
		EmployeeLogEldEventAdditionalHours[] segs = new EmployeeLogEldEventAdditionalHours[editedHours.size()];
		editedHours.toArray(segs);
		editService.saveAdditionalHours(segs);

		// Reload the original record
		List savedEvents = editService.queryEventsByType(logKey, null, EditMode.ORIGINAL);
		// As in loadData, the original record is kept only when exactly one event is returned.
		if (savedEvents != null && savedEvents.size() == 1) {
			additionalHours = (EmployeeLogEldEventAdditionalHours)savedEvents.get(0);
		}
		
		// After accepting, mark the log's first event changed and the log uncertified
		EmployeeLogService editService = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    	// Loaded for the current user and the reviewed date. The local editService shadows the
    	// field but comes from the same session call.
    	EmployeeLog currLog = editService.loadLog(SessionState.getInstance().getCurrentUser(), logDate);
    	if (currLog != null) {
    		if (action == EditAction.ACCEPT) {
    			ArrayList<EmployeeLogEldEvent> events = currLog.getDutyStatusEvents();
    			if (events.size() > 0) {
    				EmployeeLogEldEvent firstEvent = events.get(0);
    				// Only an Active first duty-status event is switched to InactiveChanged; other
    				// statuses stay.
    				if (firstEvent.getEventRecordStatus() == EventStatus.Active) {
    					firstEvent.setEventRecordStatus(EventStatus.InactiveChanged);
    				}
    			}
    			currLog.setCertified(false);
    		}

			// The log is saved whenever it loads, for accept and reject alike.
			editService.saveLogEvents(currLog);
    	}

		// Returns true on every path shown.
		return true;
	}
	
	@Override
	public final void loadControls() {
		prepareContentView();
		fragment.showRequest(logDate, additionalHours);
		refreshActionItems();
	}

	@Override
	public final void initController() {
		controller = editService;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		populateOptionsMenu(menu);

		// Returning false keeps Android from showing the options menu; populateOptionsMenu still
		// fills it.
		return false;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {

		// Save UI preferences
		outState.putBoolean("_isShowingLeftNavDisplayActions", showingActions);
		// Stored before calling super, under the key onCreate reads back.
		super.onSaveInstanceState(outState);

	}
	
	@Override
	public final String getActionItems() {
		StringBuilder sb = new StringBuilder();
		// Comma-separated with a trailing comma, e.g. "Accept,Reject,Done," while actions show and
		// "Done," afterward.
		if (showingActions) {
			sb.append(getString(R.string.btnAcceptEdit));
			sb.append(",");
			sb.append(getString(R.string.btnRejectEdit));
			sb.append(",");
			sb.append(getString(R.string.btndone));
			sb.append(",");
		} else {
			sb.append(getString(R.string.btndone));
			sb.append(",");
		}
		
		return sb.toString();
	}
}
