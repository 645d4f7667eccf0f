package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;

import app.device.DeviceModel;
import app.eld.mandate.EldSyncHelper;
import app.logs.ProcessingException;

import bluetooth.DeviceSettings;

import com.milafen.kmb.fragments.DeviceDiscoverySelraLinFrag;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinUsbService;
import com.milafen.kmbui.R;

/**
 * Discovery of the wired (Selralin) ELD: starts the USB service and for a few seconds tries to
 * connect the reader to the box as the Bluetooth connect does (EldSyncHelper), once the service
 * has the device's serial port open (the driver may first be asked for the USB permission) and
 * the box has sent its first record; then starts the ELD service and goes on as after any ELD
 * discovery. In the login process,
 * both a connection and Cancel carry on with the login screens; otherwise the screen returns to
 * the RODS.
 */
public class DeviceDiscoverySelraLin extends DiscoveryBase implements DeviceDiscoverySelraLinFrag.Host {

    /** How long the service gets to open the device. */
    public static final long CONNECT_WAIT_MS = 5000;

    public DeviceDiscoverySelraLinFrag discoveryFrag;
    public boolean isLoginProcess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        isLoginProcess = getIntent().getBooleanExtra(getString(R.string.extra_isloginprocess), false);
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        prepareContentView();
        loadContentFragment(new DeviceDiscoverySelraLinFrag(), false);
    }

    @Override
    public void findContentFragment() {
        super.findContentFragment();
        discoveryFrag = (DeviceDiscoverySelraLinFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void onDiscoverClick() {
        startDiscovery();
    }

    @Override
    public void startDiscovery() {
        discoveryFrag.messageLabel.setText(R.string.lbl_selralin_searching);
        discoveryFrag.discoverButton.setEnabled(false);
        startService(new Intent(this, SelralinUsbService.class));
        new Thread(() -> {
            DeviceSettings settings = new DeviceSettings();
            settings.model = DeviceModel.SELRALIN;
            boolean found = false;
            for (long waited = 0; !found && waited < CONNECT_WAIT_MS; waited += 250) {
                try {
                    found = SelralinUsbService.isDeviceConnected() && new EldSyncHelper().processEldEvent(settings);
                } catch (ProcessingException e) {
                    found = false;
                }
                if (!found) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            final boolean connected = found;
            runOnUiThread(() -> onDiscoveryFinished(connected));
        }, "SelralinDiscovery").start();
    }

    public void onDiscoveryFinished(boolean connected) {
        discoveryFrag.discoverButton.setEnabled(true);
        if (connected) {
            discoveryFrag.messageLabel.setText(R.string.lbl_selralin_connected);
            startService(new Intent(this, EobrService.class));
            leave();
        } else {
            discoveryFrag.messageLabel.setText(R.string.msg_failed_wired_connection);
        }
    }

    @Override
    public void onCancel() {
        leave();
    }

    public void leave() {
        if (isLoginProcess) {
            navigateAfterLogin(true);
        } else {
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        finish();
    }
}
