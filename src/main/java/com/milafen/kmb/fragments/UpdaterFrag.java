/*
 * Shows an update dialog made of a message, a download button and a done button. onAttach requires
 * the host activity to implement both callback interfaces and stores it in two fields.
 * onActivityCreated then enables download according to the controller's network availability, and
 * either asks the host to initialize state or restores what onSaveInstanceState saved.
 * onCreateView must have assigned the views before onActivityCreated or restoreState touches them.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.milafen.kmb.ActionClickListener2;
import com.milafen.kmb.NavigationClickListener2;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import callbacks.UpdaterCallbacks;
import callbacks.UpdaterNavCallbacks;

/**
 * Fragment that shows a dialog for updating the application
 */
public class UpdaterFrag extends BaseFragment {
    public UpdaterCallbacks updateListener;
    public UpdaterNavCallbacks activityListener;
    public TextView messageView;
    public Button downloadButton;
    public Button doneButton;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = layoutInflater.inflate(R.layout.f_updater, container, false);
        messageView = (TextView) rootView.findViewById(R.id.lblmessage);
        downloadButton = (Button) rootView.findViewById(R.id.updater_btnDownload);
        // Each button's listener receives this fragment and a fixed integer.
        downloadButton.setOnClickListener(new ActionClickListener2(this, 10));

        doneButton = (Button) rootView.findViewById(R.id.updater_btnDone);
        doneButton.setOnClickListener(new NavigationClickListener2(this, 9));
        
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The network check runs first, so when the fragment is restored, restoreState replaces
        // this enabled state with the saved one.
        this.downloadButton.setEnabled(this.activityListener.getController().getIsNetworkAvailable());
        
        if (savedInstanceState == null) {
            // initialize default state
            this.activityListener.initializeState();
        } else {
            // restore prior saved state
            restoreState(savedInstanceState);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Rethrowing the cast failure gives a message that names the activity and the interface it
        // lacks, instead of the generic cast message.
        try {
            updateListener = (UpdaterCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + UpdaterCallbacks.class.getSimpleName());
        }
        
        try {
            activityListener = (UpdaterNavCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + UpdaterNavCallbacks.class.getSimpleName());
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // The download button's enabled state is saved as "updateAvailable"; restoreState reads
        // these same two keys.
        savedInstanceState.putBoolean("updateAvailable", downloadButton.isEnabled());
        savedInstanceState.putString("message", messageView.getText().toString());
        
        super.onSaveInstanceState(savedInstanceState);
    }

    public final void restoreState(Bundle savedInstanceState)
    {
        // The message is stored with putString and read back as a CharSequence, which works
        // because a String is a CharSequence. A missing key yields null, which leaves the message
        // blank.
        CharSequence message = savedInstanceState.getCharSequence("message");
        messageView.setText(message);
        
        boolean isUpdateAvailable = savedInstanceState.getBoolean("updateAvailable");
        downloadButton.setEnabled(isUpdateAvailable);
        // Done is enabled exactly when download is not: a saved true turns download on and done
        // off.
        doneButton.setEnabled(!isUpdateAvailable);
    }
}
