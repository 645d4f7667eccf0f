/*
 * Receives the outcome of a Bluetooth connect attempt for the discovery activity. On success it
 * resets the failure count, may start video integration, stores the device name as the tractor
 * number, and then either navigates onward or finishes. On failure it increments the count and
 * shows an error status.
 */
package com.milafen.kmb;

import android.text.TextUtils;

import app.state.SessionState;
import app.rules.MessageSeverity;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class DeviceDiscoveryCallback implements BluetoothConnectTask.ConnectHost {

    public final DeviceDiscovery discovery;

    public DeviceDiscoveryCallback(DeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void setConnectResult(String name, boolean result) {
        // The count returns to 0 on every success, so it holds consecutive failures only.
        if (result) {
            discovery.viewModel.connectFailureCount = 0;
        } else {
        	discovery.viewModel.connectFailureCount++;
        }

        if (result) {
            if (EncompassVideoCommunicationActivity.isVideoIntegrationActive()) {
                discovery.runOnUiThread(new DeferredActionRunnable(
	            	discovery,
	            	1
            	));
            }

            // A null or empty name leaves the tractor number unchanged.
            if (!TextUtils.isEmpty(name)) {
                SessionState.getInstance().tripInformation.setTractorNumber(name);
            }

            // When a device was selected, navigation continues and resources are released;
            // otherwise the activity just finishes.
            boolean goTo = discovery.viewModel.isSelected;
            if (goTo) {
            	discovery.navigateAfterLogin(goTo);
            	discovery.releaseResources();
            } else {
                discovery.finish();
            }
        } else {
            String status = discovery.getString(R.string.msg_connectionfailed);
            discovery.showStatus(status, MessageSeverity.ERROR);
        }
    }

	@Override
	public final BaseActivity getActivity() {
		return discovery;
	}
}
