/*
 * Builds the tethered USB configuration screen. It inflates the layout, finds a response text
 * area, a command input and five buttons, and wires each button to a listener that receives this
 * fragment and a fixed integer. Only the activate button starts enabled; the other four start
 * disabled, and nothing in this file enables them later. appendResponse passes a status string to
 * a runnable posted to the activity's UI thread, so it can be called from any thread.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milafen.kmb.ClickDispatcher;
import com.milafen.kmb.DispatchClickListener;
import com.milafen.kmb.FragmentClickHandler;
import com.milafen.kmb.MultiActionClickListener;
import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.ui.listeners.UsbTetherStatusRunnable;

public class USBTetheredConfigFrag extends BaseFragment {


    public View rootView;
    public Button activateButton;
    public Button releaseButton;
    public Button sendButton;
    public Button serialNumberButton;
    public Button getUnitIdButton;
    public TextView responseText;
    public EditText commandInput;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView has to be assigned before the get...Button calls below, because each of them
        // looks its button up through rootView.
        rootView = inflater.inflate(R.layout.f_teatheredusbconfig, container, false);
        responseText = (TextView) rootView.findViewById(R.id.eld_response);
        commandInput = (EditText) rootView.findViewById(R.id.command);
        // With a ScrollingMovementMethod, the response view scrolls its own text when the text is
        // taller than the view.
        responseText.setMovementMethod(new ScrollingMovementMethod());

        // These calls only fill the button fields; their return values are ignored.
        getActivateButton();
        getReleaseButton();
        getSendButton();
        getSerialNumberButton();
        getGetUnitIdButton();

        // The screen starts with activate enabled and release, send, serial number and unit id
        // disabled.
        activateButton.setEnabled(true);
        releaseButton.setEnabled(false);
        sendButton.setEnabled(false);
        serialNumberButton.setEnabled(false);
        getUnitIdButton.setEnabled(false);
        sendButton.setOnClickListener(new ViewClickHandler(this, 13));
        getUnitIdButton.setOnClickListener(new DispatchClickListener(this, 9));
        serialNumberButton.setOnClickListener(new MultiActionClickListener(this, 11));
        activateButton.setOnClickListener(new ClickDispatcher(this, 12));
        releaseButton.setOnClickListener(new FragmentClickHandler(this, 7));

        return rootView;
    }

    /**
     * A lazy lookup that returns the cached button if one is set and otherwise finds it in
     * rootView. A call made before onCreateView assigns rootView throws a NullPointerException.
     * The other four getters follow the same pattern.
     */
    public final Button getActivateButton() {
        if (null == activateButton) {
            activateButton = (Button) rootView.findViewById(R.id.buttonActivate);
        }
        return activateButton;
    }

    public final Button getReleaseButton() {
        if (null == releaseButton) {
            releaseButton = (Button) rootView.findViewById(R.id.buttonRelease);
        }
        return releaseButton;
    }

    public final Button getSendButton() {
        if (null == sendButton) {
            sendButton = (Button) rootView.findViewById(R.id.buttonSend);
        }
        return sendButton;
    }
    
    public final Button getSerialNumberButton() {
        if (null == serialNumberButton) {
            serialNumberButton = (Button) rootView.findViewById(R.id.getSerialNumber);
        }
        return serialNumberButton;
    }

    public final Button getGetUnitIdButton(){
        if(null == getUnitIdButton){
            getUnitIdButton = (Button) rootView.findViewById(R.id.getUnitId);
        }
        return getUnitIdButton;
    }
    public static final int DEFAULT_STATE = 0x00000000;


    /**
     * When the fragment is detached, getActivity() returns null and the status is dropped without
     * error.
     */
    public final void appendResponse(final String status) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new UsbTetherStatusRunnable(this, status));
        }
    }
}
