/*
 * Entry screen whose buttons pass clicks to two listener interfaces that the hosting activity must
 * implement: navigation actions and main screen actions. When SessionState.flagZ is set, the
 * vehicle inspection, device connection and logoff buttons get no click handler, while log view,
 * inspection and messages stay active. Outside code calls updateEobrConnectionIcon and
 * updateMessagesIcon to reflect device and message state. Once the activity exists, a logged-in
 * user's duty status is refreshed.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.eld.EobrReader;
import app.state.SessionState;

import app.listeners.RodsEntryNavigationListener;
import app.listeners.RodsEntryMainListener;

public class RodsEntryFrag extends BaseFragment {

	/**
	 * Both listeners are the same activity object, cast separately in onAttach; either cast
	 * failing stops the attach.
	 */
	public RodsEntryNavigationListener navigationListener = null;
	public RodsEntryMainListener mainListener = null;

	public ImageButton roadsideInspectionButton;
	public ImageButton messagesButton;
	public ImageButton eobrConnectionButton;
	public TextView eobrConnectionLabel;

	// region - Create/Destroy
	
	@Override
	public void onAttach(Activity appReferenceActivity) {
		super.onAttach(appReferenceActivity);

		try {
			this.navigationListener = (RodsEntryNavigationListener) appReferenceActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(appReferenceActivity.toString()  + " must implement " + RodsEntryNavigationListener.class.getSimpleName());
		}
		try {
			this.mainListener = (RodsEntryMainListener) appReferenceActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(appReferenceActivity.toString()  + " must implement " + RodsEntryMainListener.class.getSimpleName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.f_rodsentry, container, false);

		// Check to see if the Z device flag is enabled
		SessionState sessionState = SessionState.getInstance();
		// Read once per view creation, so a later change to flagZ takes effect only when the view
		// is rebuilt.
		boolean showZicon = sessionState.flagZ;
		
		ImageButton buttonLog = (ImageButton) v.findViewById(R.id.btnViewLog);
        if (buttonLog != null) {
            buttonLog.setOnClickListener(view -> doViewLog());
        }
		
		// Vehicle Inspection Button
        ImageButton vehicleInspectionButton = (ImageButton) v.findViewById(R.id.btnVehicleInspection);
		// With flagZ set the button still shows but has no handler, so tapping it does nothing
		// here.
		if(vehicleInspectionButton != null && !showZicon) {
		    vehicleInspectionButton.setOnClickListener(view -> doVehicleInspection());
		}

		// eobr connection button
		this.eobrConnectionLabel = (TextView) v.findViewById(R.id.tvLabelEobrConnection);
        this.eobrConnectionButton = (ImageButton)v.findViewById(R.id.btnEobrConnection);
        if (this.eobrConnectionButton != null && !showZicon) {
        	this.eobrConnectionButton.setOnClickListener(view -> doEobrConnection());
        }

		// Logoff Button
        ImageButton logoffButton = (ImageButton) v.findViewById(R.id.btnLogoff);
        if (logoffButton != null && !showZicon) {
            logoffButton.setOnClickListener(view -> doLogoff());
        }

		v.findViewById(R.id.vMiddleRow);
		v.findViewById(R.id.vRoadsideInspection);
		v.findViewById(R.id.vMessages);

		this.roadsideInspectionButton = (ImageButton) v.findViewById(R.id.btnRoadsideInspection);
		this.messagesButton = (ImageButton) v.findViewById(R.id.btnMessages);

		if (this.roadsideInspectionButton != null) {
            this.roadsideInspectionButton.setOnClickListener(view -> doRoadsideInspection());
		}

		if (this.messagesButton != null) {
            this.messagesButton.setOnClickListener(view -> doMessages());
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (SessionState.getInstance().getCurrentUser() != null) {
			// Runs only when a user is logged in, passing false to the refresh.
			this.mainListener.refreshDutyStatus(false);
		}
	}
	
	// endregion - Create/Destroy
	
	public TextView getEobrConnectionLabel()
	{
	    if (this.eobrConnectionLabel == null)
	    {
	        // Looked up from the fragment's view when the field was not set in onCreateView.
	        this.eobrConnectionLabel = (TextView) this.getView().findViewById(R.id.tvLabelEobrConnection);
	    }
	    return this.eobrConnectionLabel;
	}
	
	// Update correct EOBR button color based on type
	public void updateEobrConnectionIcon(EobrReader.ConnectionState eobrConnectionState) {
		// Gray is kept for any state not listed below.
		int eobrIcon = R.drawable.connecteobr_gray_selector;
		
		switch (eobrConnectionState) {
			case FIRMWAREUPDATE:
			case MAINTAINCONNECTION:
			case ONLINE:
				// Firmware update and maintain-connection states share the green online icon.
				eobrIcon = R.drawable.connecteobr_green_selector;
				break;
			case DEVICEFAILURE:
				eobrIcon = R.drawable.connecteobr_red_selector;
				break;
			case READINGHISTORICAL:
				eobrIcon = R.drawable.connecteobr_blue_selector;
				break;
		}

		// Set EOBR button icon
		this.eobrConnectionButton.setImageResource(eobrIcon);
	}

	// Show the message alert icon if the driver has messages
	public void updateMessagesIcon(boolean hasMessages) {
		if (this.messagesButton != null) {
			if (hasMessages) {
				// Both icons are selector drawables, so pressed-state behaviour stays with the
				// image.
				this.messagesButton.setImageResource(R.drawable.message_alert_selector);
			} else {
				this.messagesButton.setImageResource(R.drawable.message_selector);
			}
		}
	}

	// region - Click Handlers
	
    public void doViewLog() {
		this.navigationListener.viewCurrentLog();
	}
	
	public void doVehicleInspection() {
		this.mainListener.showDvirList();
	}

	public void doEobrConnection() {
		// The device discovery screen connects to the configured device or pairs a new one.
		this.mainListener.showDeviceDiscovery();
	}

	public void doLogoff() {
		this.navigationListener.onLogoutRequested();
	}
	
	public void doRoadsideInspection() {
		this.navigationListener.onRoadsideInspection();
	}

	public void doMessages() {
		this.mainListener.onMobileMessagingClicked();
	}
	
	// endregion - Click Handlers
	
}
