package com.milafen.kmb.fragments;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milafen.kmb.MultiActionClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.wifi.AccessPointState;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.listeners.WifiSettingsItemClickListener;
import app.ui.listeners.WifiSettingsItemLongClickListener;
import text.HostErrorText;

/** The Wi-Fi networks in range and the one the device is on. */
public class WifiSettingsFrag extends BaseFragment {

    /** What the host does when a network row is tapped or held. */
    public interface WifiListener {
        void onNetworkClicked(int position);

        void onNetworkLongClicked(int position);

        /** Opens the system screen where a network is joined. */
        void handleConnectClick();
    }

    public static final class Views {
        public final TextView currentNetwork;
        public final ProgressBar scanProgress;
        public final ListView networkList;

        public Views(View root) {
            currentNetwork = root.findViewById(R.id.lblCurrentNetwork);
            scanProgress = root.findViewById(R.id.pbWifiScan);
            networkList = root.findViewById(R.id.lvWifiNetworks);
        }
    }

    public WifiListener wifiListener;
    /** The same host, as the connect button's listener reads it. */
    public WifiListener wifiSettingsActions;
    public Views binding;
    public ArrayAdapter<String> adapter;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            wifiListener = (WifiListener) activity;
            wifiSettingsActions = wifiListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement WifiSettingsFrag.WifiListener"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_wifisettings, container, false);
        binding = new Views(root);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        binding.networkList.setAdapter(adapter);
        binding.networkList.setOnItemClickListener(new WifiSettingsItemClickListener(this));
        binding.networkList.setOnItemLongClickListener(new WifiSettingsItemLongClickListener(this));
        // Kind 12 is the connect button's case in the shared listener.
        root.findViewById(R.id.btnWifiConnect).setOnClickListener(new MultiActionClickListener(this, 12));
        return root;
    }

    /** Lists the networks of the last scan, one row per network name, and hides the scan progress. */
    public final void showNetworks(List<ScanResult> results) {
        adapter.clear();
        for (ScanResult result : results) {
            adapter.add(result.SSID);
        }
        adapter.notifyDataSetChanged();
        binding.scanProgress.setVisibility(View.GONE);
    }

    public final void showCurrentNetwork(AccessPointState accessPoint) {
        binding.currentNetwork.setText(accessPoint != null ? accessPoint.toString() : "");
    }
}
