package com.milafen.kmb;

import android.util.Log;

import com.milafen.kmb.share.BaseActivity;

import app.eld.EobrReader;
import bluetooth.DeviceSettings;

/**
 * Connects the ELD last chosen on this device (DeviceSettings.current) off the UI thread and
 * reports the outcome to its host on the UI thread. With no device chosen yet the outcome is a
 * failed connection, at once.
 */
public final class DeviceConnector {

    /** The screen that waits for the connection. */
    public interface ConnectHost {
        BaseActivity getActivity();

        void setConnectResult(String deviceId, boolean connectSuccess);
    }

    public final ConnectHost host;

    public DeviceConnector(ConnectHost host) {
        this.host = host;
    }

    public final void connect() {
        final DeviceSettings settings = DeviceSettings.current;
        if (settings == null) {
            host.setConnectResult(null, false);
            return;
        }
        new Thread(() -> {
            boolean connected;
            try {
                connected = EobrReader.getInstance().connectAndInit(settings);
            } catch (Exception e) {
                Log.w("DeviceConnector", "connecting " + settings.name, e);
                connected = false;
            }
            final boolean success = connected;
            host.getActivity().runOnUiThread(() -> host.setConnectResult(settings.deviceId, success));
        }, "DeviceConnector").start();
    }
}
