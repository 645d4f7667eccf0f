package com.milafen.kmbapi.wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

/** The Wi-Fi access point the device is on, as the Wi-Fi settings screen shows it. */
public final class AccessPointState {
    public final Context context;
    public String ssid;
    public String bssid;
    public int rssi;
    public int networkId = -1;
    public NetworkInfo.DetailedState state = NetworkInfo.DetailedState.DISCONNECTED;

    public AccessPointState(Context context) {
        this.context = context;
    }

    /** Takes the network's name, address and signal from the connection info, and its state. */
    public void setConnectionInfo(WifiInfo info, NetworkInfo.DetailedState detailedState) {
        String name = info.getSSID();
        // The system quotes UTF-8 names: "Depot" is shown as Depot.
        if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        ssid = name;
        bssid = info.getBSSID();
        rssi = info.getRssi();
        networkId = info.getNetworkId();
        state = detailedState;
    }

    public boolean isConnected() {
        return state == NetworkInfo.DetailedState.CONNECTED;
    }

    @Override
    public String toString() {
        return ssid + " (" + state.name().toLowerCase(java.util.Locale.US) + ")";
    }
}
