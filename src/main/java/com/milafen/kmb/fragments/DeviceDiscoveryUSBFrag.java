/*
 * Shows the USB device discovery screen: a message label plus activate, release and cancel buttons
 * whose clicks go to listener classes given this fragment. onAttach requires the host activity to
 * implement USBDiscoveryActions. onCreateView inflates the layout, caches and wires the views,
 * starts release disabled and applies any saved values. onActivityCreated relabels cancel as
 * continue during login and restores the button states and message. onSaveInstanceState writes
 * them back, along with the discovery flag. The getters re-find a view when its field is null, so
 * they need a view to exist.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import text.HostErrorText;

import com.milafen.kmb.ActionClickListener;
import com.milafen.kmb.MultiActionClickListener2;
import com.milafen.kmb.ViewClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import actions.USBDiscoveryActions;

public class DeviceDiscoveryUSBFrag extends BaseFragment
{
	public TextView messageLabel;
	public Button activateButton;
	public Button releaseButton;
	public Button cancelButton;

	public USBDiscoveryActions usbActions;
	/** The same host, as the cancel button's listener reads it. */
	public USBDiscoveryActions actionsListener;
	/**
	 * Saved under "initialusbdiscovercomplete" and read back in onCreateView.
	 */
	public boolean initialDiscoveryComplete = false;

	/**
	 * Finds the button lazily when needed, which needs getView() to be non-null, so it works only
	 * after onCreateView.
	 */
	public final Button getActivateButton()
	{
		if (this.activateButton == null)
			this.activateButton = (Button) this.getView().findViewById(R.id.btnActivate);
		return this.activateButton;
	}

	public final TextView getMessageLabel()
	{
		if (this.messageLabel == null)
			this.messageLabel = (TextView) this.getView().findViewById(R.id.lblMessage);
		return this.messageLabel;
	}

	public final Button getReleaseButton()
	{
		if (this.releaseButton == null)
			this.releaseButton = (Button) this.getView().findViewById(R.id.btnRelease);
		return this.releaseButton;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

        // During the login process the cancel button is relabeled as continue
		if (this.getActivity().getIntent().hasExtra("isloginprocess"))
        {
            // Looks the button up again only if the cached field is empty.
            if (this.cancelButton == null)
                this.cancelButton = (Button) this.getView().findViewById(R.id.btnCancel);
            this.cancelButton.setText(getString(R.string.lblcontinue));
        }
		// Runs after onCreateView, so these values override any set there. A missing key gives
		// false for the buttons and a null message.
		if (savedInstanceState != null)
		{
			this.getActivateButton().setEnabled(savedInstanceState.getBoolean("btnUSBtabActivateEnabled"));
			this.getMessageLabel().setText(savedInstanceState.getString("lblUSBtabMessage"));
			this.getReleaseButton().setEnabled(savedInstanceState.getBoolean("btnUSBtabReleaseEnabled"));
		}
	}

	@Override
	public final void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		try
		{
			this.usbActions = (USBDiscoveryActions) activity;
			// Both fields point to the same host object.
			this.actionsListener = this.usbActions;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(), "must implement USBDiscoveryActions"));
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View layout = inflater.inflate(R.layout.f_devicediscoveryusb, container, false);
		this.activateButton = (Button) layout.findViewById(R.id.btnActivate);
		this.activateButton.setOnClickListener(new ActionClickListener(this, 4));

		this.cancelButton = (Button) layout.findViewById(R.id.btnCancel);

		this.cancelButton.setOnClickListener(new ViewClickListener(this, 6));
		this.messageLabel = (TextView) layout.findViewById(R.id.lblMessage);

		this.releaseButton = (Button) layout.findViewById(R.id.btnRelease);
		this.releaseButton.setOnClickListener(new MultiActionClickListener2(this, 4));
		// Release starts disabled unless a saved value enables it below.
		this.releaseButton.setEnabled(false);

		// Each value is applied only if its key is present, so absent keys keep the layout
		// defaults.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("initialusbdiscovercomplete"))
				this.initialDiscoveryComplete = savedInstanceState.getBoolean("initialusbdiscovercomplete");

			if (savedInstanceState.containsKey("btnUsbActivateEnabled"))
				this.activateButton.setEnabled(savedInstanceState.getBoolean("btnUsbActivateEnabled"));

			if (savedInstanceState.containsKey("btnUSBtabReleaseEnabled"))
				this.activateButton.setEnabled(savedInstanceState.getBoolean("btnUSBtabReleaseEnabled"));

			if (savedInstanceState.containsKey("lblUsbMessage"))
				this.messageLabel.setText(savedInstanceState.getString("lblUsbMessage"));

			if (savedInstanceState.containsKey("btnUsbEnabled"))
				this.releaseButton.setEnabled(savedInstanceState.getBoolean("btnUsbEnabled"));
		}

		return layout;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// These keys must match the ones read in onCreateView and onActivityCreated. For example,
		// a disabled activate button is saved as false and restored disabled.
		outState.putBoolean("initialusbdiscovercomplete", this.initialDiscoveryComplete);

		outState.putBoolean("btnUSBtabActivateEnabled", this.getActivateButton().isEnabled());

		outState.putString("lblUSBtabMessage", this.getMessageLabel().getText().toString());

		outState.putBoolean("btnUSBtabReleaseEnabled", this.getReleaseButton().isEnabled());

	}
}
