/*
 * Network callback that keeps the current access point in WifiSettings in step with the Wi-Fi
 * network. Each Wi-Fi capabilities update is stored and turned into a new AccessPointState, built
 * from the WifiInfo and an older DetailedState mapped from the supplicant state. Link-property
 * changes replay the last stored capabilities, so the access point is rebuilt then too. The
 * constructor flag 1 is FLAG_INCLUDE_LOCATION_INFO, which lets getTransportInfo expose the SSID.
 */
package com.milafen.kmb;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

import com.milafen.kmbapi.wifi.AccessPointState;

public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Last Wi-Fi capabilities seen; null until the first one arrives, and updates for other
     * transports never overwrite it.
     */
    public NetworkCapabilities lastCapabilities;
    public final WifiSettings settings;

    public WifiNetworkCallback(WifiSettings settings) {
        super(1);
        this.settings = settings;
    }

    public final void applyCapabilities(NetworkCapabilities networkCapabilities) {
        WifiInfo wifiInfo;
        // Transport 1 is TRANSPORT_WIFI; capabilities for any other transport are skipped.
        if (networkCapabilities.hasTransport(1)) {
            this.lastCapabilities = networkCapabilities;
            wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
            NetworkInfo.DetailedState detailedState = NetworkInfo.DetailedState.DISCONNECTED;
            // With no WifiInfo or no SSID, the current access point is left as it was.
            if (wifiInfo != null && wifiInfo.getSSID() != null) {
                AccessPointState accessPointState = new AccessPointState(this.settings);
                // States with no case below, such as FOUR_WAY_HANDSHAKE or GROUP_HANDSHAKE, keep
                // the DISCONNECTED default.
                SupplicantState supplicantState = wifiInfo.getSupplicantState();
                // map the supplicant state onto the older NetworkInfo detailed state
                switch (supplicantState) {
                    case DORMANT:
                    case DISCONNECTED:
                    case INVALID:
                        detailedState = NetworkInfo.DetailedState.DISCONNECTED;
                        break;
                    case INTERFACE_DISABLED:
                        detailedState = NetworkInfo.DetailedState.DISCONNECTED;
                        break;
                    case INACTIVE:
                        detailedState = NetworkInfo.DetailedState.DISCONNECTED;
                        break;
                    case SCANNING:
                        detailedState = NetworkInfo.DetailedState.SCANNING;
                        break;
                    case AUTHENTICATING:
                    case ASSOCIATED:
                    case ASSOCIATING:
                        detailedState = NetworkInfo.DetailedState.CONNECTING;
                        break;
                    case COMPLETED:
                        detailedState = NetworkInfo.DetailedState.CONNECTED;
                        break;
                }
                accessPointState.setConnectionInfo(wifiInfo, detailedState);
                // Each update stores a new object rather than changing the old one.
                this.settings.currentAccessPoint = accessPointState;
            }
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        applyCapabilities(networkCapabilities);
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
        NetworkCapabilities networkCapabilities = this.lastCapabilities;
        // Does nothing until a Wi-Fi capabilities update has been stored.
        if (networkCapabilities != null) {
            applyCapabilities(networkCapabilities);
        }
    }
}
