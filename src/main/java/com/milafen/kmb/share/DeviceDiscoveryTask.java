package com.milafen.kmb.share;

import android.os.AsyncTask;

import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService;

/**
 * Looks for an attached USB tethered ELD off the UI thread and tells the listener what it found.
 */
public final class DeviceDiscoveryTask extends AsyncTask<Void, Void, Boolean> {
    /** The screen that started the discovery. */
    public interface Listener {
        void showMessage(String message);

        void handleActivateButtonClick();
    }

    private final Listener listener;

    public DeviceDiscoveryTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return USBTetheredService.hasTetheredDevice();
    }

    /** An attached device is activated at once; otherwise the listener shows that none was found. */
    @Override
    protected void onPostExecute(Boolean found) {
        if (Boolean.TRUE.equals(found)) {
            listener.handleActivateButtonClick();
        } else {
            listener.showMessage("");
        }
    }
}
