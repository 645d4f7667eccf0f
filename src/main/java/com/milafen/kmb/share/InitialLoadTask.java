package com.milafen.kmb.share;

import actions.USBDiscoveryActions;

/**
 * First load of the USB discovery screen: shows the load screen when asked, then starts the
 * discovery of an attached device.
 */
public final class InitialLoadTask extends LoadDataTask {
    /** False hides the progress spinner (login process before the first discovery). */
    public boolean showLoadScreen = true;

    public InitialLoadTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onPreExecute() {
        showSpinner = showLoadScreen;
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (activity instanceof USBDiscoveryActions) {
            ((USBDiscoveryActions) activity).startDiscovery();
        }
    }
}
