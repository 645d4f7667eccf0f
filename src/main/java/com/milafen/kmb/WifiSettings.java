/*
 * Lists the Wi-Fi networks in range and the current one. While resumed, a scan receiver, a network
 * callback and a timer are registered, and onPause removes all three, so none outlive the visible
 * screen. The receiver stores each scan in scanResults and pushes it, with currentAccessPoint, to
 * the fragment once the fragment's binding exists. The click handlers index scanResults by row
 * position, so they rely on the rows shown coming from that same list.
 */
package com.milafen.kmb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;

import com.milafen.kmb.fragments.WifiSettingsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.wifi.AccessPointState;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.state.SessionState;

/**
 * Wi-Fi settings: lists the networks in range, rescanning every 15 seconds while shown, and the
 * one the device is on. Tapping the current network opens its sign-in page; tapping another opens
 * the system Wi-Fi settings to join it; holding a row shows its details.
 */
public class WifiSettings extends BaseActivity implements WifiSettingsFrag.WifiListener {

    public static final long REFRESH_PERIOD_MS = 15000;

    public WifiSettingsFrag settingsFrag;
    /** Set by the network callback whenever the Wi-Fi connection changes. */
    public volatile AccessPointState currentAccessPoint;
    public List<ScanResult> scanResults = new ArrayList<>();
    public Timer refreshTimer;
    public WifiNetworkCallback networkCallback;

    public final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the whole list, so positions from an older scan no longer apply after this.
            scanResults = getWifiManager().getScanResults();
            // A scan can arrive before the fragment or its binding exists; the results are still
            // kept for later clicks.
            if (settingsFrag != null && settingsFrag.binding != null) {
                settingsFrag.showNetworks(scanResults);
                settingsFrag.showCurrentNetwork(currentAccessPoint);
            }
        }
    };

    public static WifiManager getWifiManager() {
        // Taken from the application context, so the manager does not hold on to this activity.
        return (WifiManager) SessionState.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void initController() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        prepareContentView();
        loadContentFragment(new WifiSettingsFrag(), false);
    }

    @Override
    public void findContentFragment() {
        super.findContentFragment();
        settingsFrag = (WifiSettingsFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // A new callback each resume, because onPause unregisters the previous one and
        // ConnectivityManager rejects registering one instance twice.
        networkCallback = new WifiNetworkCallback(this);
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerNetworkCallback(
                new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
                networkCallback);
        // A cancelled Timer cannot be scheduled again, so each resume needs its own.
        refreshTimer = new Timer("WifiRefresh");
        // A delay of 0 runs the first refresh at once, then every 15000 ms.
        refreshTimer.schedule(new WifiRefreshTask(this), 0, REFRESH_PERIOD_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshTimer.cancel();
        unregisterReceiver(scanReceiver);
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
    }

    @Override
    public void onNetworkClicked(int position) {
        ScanResult network = scanResults.get(position);
        AccessPointState current = currentAccessPoint;
        // The sign-in page opens only when the tapped SSID matches a connected current network.
        // Example: on "Depot", tapping "Depot" opens it, while tapping "Yard" or any row while
        // disconnected goes to the system settings.
        if (current != null && current.isConnected() && network.SSID.equals(current.ssid)) {
            launchActivity(WifiSettingsSecondaryAuth.class);
        } else {
            handleConnectClick();
        }
    }

    @Override
    public void handleConnectClick() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @Override
    public void onNetworkLongClicked(int position) {
        ScanResult network = scanResults.get(position);
        // The body reads like "BSSID", then "-60 dBm", then the security capabilities, each on its
        // own line.
        showMessageDialog(this, network.SSID, network.BSSID + "\n" + network.level + " dBm\n" + network.capabilities);
    }
}
