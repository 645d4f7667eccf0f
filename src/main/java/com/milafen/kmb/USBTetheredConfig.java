/*
 * Runs a screen that talks to a USB-tethered device through a bound local service and keeps five
 * buttons on the config fragment in step with the connection state. On resume it registers a
 * receiver for seven service and USB actions, starts the service when no running instance is
 * known, and then binds to it. The connection callback stores the service reference. Broadcasts
 * switch the buttons between a ready state and a disconnected state. On stop the receiver is
 * unregistered and any binding made in onResume is released. The receiver uses configFragment
 * without a null check, so findContentFragment must have set it before any broadcast arrives.
 */
package com.milafen.kmb;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.milafen.kmb.fragments.USBTetheredConfigFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService;
import com.milafen.kmbui.R;

import logging.Logger;

public class USBTetheredConfig extends BaseActivity {
    /**
     * Stays null until onServiceConnected runs, and is cleared again on an unexpected disconnect;
     * onResume reads it to decide whether to start the service.
     */
    public USBTetheredService usbService;
    public boolean serviceBound = false;
    /**
     * Holds the result of bindService so that onStop calls unbindService only for a binding that
     * was actually made; unbinding a connection that was never bound throws
     * IllegalArgumentException.
     */
    private boolean bindRequested = false;
    public USBTetheredConfigFrag configFragment;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The cast works only because the service hands back its in-process LocalBinder, which
            // gives direct access to the service object.
            USBTetheredService.LocalBinder localBinder = (USBTetheredService.LocalBinder) binder;
            USBTetheredConfig.this.usbService = localBinder.getService();
            USBTetheredConfig.this.serviceBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            USBTetheredConfig.this.usbService = null;
            USBTetheredConfig.this.serviceBound = false;
        }
    };

    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Logger.log(USBTetheredConfig.class.getName(), "BroadcastReceiver intent.getAction() " + intent.getAction());
            // Each action listed in the IntentFilter in onResume has its own case here; other
            // actions fall through to default and are ignored.
            switch (intent.getAction()) {
                case "com.milafen.kmbapi.USBTethered.USBTetheredService.USB_PERMISSION_GRANTED":
                    setControlsDisconnected();
                    Toast.makeText(context, "USB permission granted", Toast.LENGTH_SHORT).show();
                    break;
                case "com.milafen.kmbapi.USBTethered.USBTetheredService.NO_USB":
                    setControlsDisconnected();
                    Toast.makeText(context, "No USB connected", Toast.LENGTH_SHORT).show();
                    break;
                case "android.hardware.usb.action.USB_DISCONNECTED":
                    setControlsDisconnected();
                    Toast.makeText(context, "USB disconnected", Toast.LENGTH_SHORT).show();
                    break;
                case "com.milafen.kmbapi.USBTethered.USBTetheredService.USB_NOT_SUPPORTED":
                    setControlsDisconnected();
                    Toast.makeText(context, "USB device not supported", Toast.LENGTH_SHORT).show();
                    break;
                case "com.milafen.kmbapi.USBTethered.USBTetheredService.USB_PERMISSION_NOT_GRANTED":
                    setControlsDisconnected();
                    Toast.makeText(context, "USB permission not granted", Toast.LENGTH_SHORT).show();
                    break;
                // Only this branch enables the device controls. It is the exact inverse of
                // setControlsDisconnected: activate is turned off and the other four buttons are
                // turned on.
                case "com.milafen.kmbapi.USBTethered.USBTetheredService.USB_READY":
                    configFragment.getSendButton().setEnabled(true);
                    configFragment.getReleaseButton().setEnabled(true);
                    configFragment.getActivateButton().setEnabled(false);
                    configFragment.getGetUnitIdButton().setEnabled(true);
                    configFragment.getSerialNumberButton().setEnabled(true);

                    Toast.makeText(context, "USB device connected", Toast.LENGTH_SHORT).show();
                    break;
                case "com.milafen.kmbapi.USBTethered.USBTetheredService.SERVICE_DISCONNECTED":
                    setControlsDisconnected();
                    Toast.makeText(context, "USB service disconnected", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every failure and disconnect action ends here, leaving only the activate button enabled so
     * the user can start the connection again.
     */
    public final void setControlsDisconnected() {
        configFragment.getSendButton().setEnabled(false);
        configFragment.getReleaseButton().setEnabled(false);
        configFragment.getActivateButton().setEnabled(true);
        configFragment.getGetUnitIdButton().setEnabled(false);
        configFragment.getSerialNumberButton().setEnabled(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baselayout);
        loadContentFragment(new USBTetheredConfigFrag(), false);

        loadData();
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        // Hands screen orientation back to the user's preference as the activity goes away.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }



    @Override
    public final void onResume() {
        super.onResume();


        // register broadcast receiver for USB and service events
        IntentFilter filterUSB = new IntentFilter();
        // These strings must match the case labels in usbReceiver exactly. An action added to only
        // one of the two places is either never delivered or delivered and ignored.
        filterUSB.addAction("com.milafen.kmbapi.USBTethered.USBTetheredService.USB_PERMISSION_GRANTED");
        filterUSB.addAction("com.milafen.kmbapi.USBTethered.USBTetheredService.NO_USB");
        filterUSB.addAction("android.hardware.usb.action.USB_DISCONNECTED");
        filterUSB.addAction("com.milafen.kmbapi.USBTethered.USBTetheredService.USB_NOT_SUPPORTED");
        filterUSB.addAction("com.milafen.kmbapi.USBTethered.USBTetheredService.USB_PERMISSION_NOT_GRANTED");
        filterUSB.addAction("com.milafen.kmbapi.USBTethered.USBTetheredService.USB_READY");
        filterUSB.addAction("com.milafen.kmbapi.USBTethered.USBTetheredService.SERVICE_DISCONNECTED");
        registerReceiver(usbReceiver, filterUSB);

        // Start the service if it's not already running for us
        if (usbService == null || !usbService.serviceRunning) {
            // Starting the service as well as binding keeps it alive after onStop unbinds, until
            // it is stopped explicitly.
            Intent startIntent = new Intent(this, USBTetheredService.class);
            startService(startIntent);
        }

        // Bind to the service.
        Intent bindIntent = new Intent(this, USBTetheredService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection itself arrives
        // later, in onServiceConnected.
        bindRequested = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (usbReceiver != null)
            unregisterReceiver(usbReceiver);
        // Unbinds whenever the bindService call in onResume succeeded.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }
        // Cleared here directly because Android does not call onServiceDisconnected after a
        // voluntary unbindService.
        serviceBound = false;
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        // Looks up the fragment placed in the content_fragment container and keeps it so the
        // receiver and setControlsDisconnected can reach its buttons.
        configFragment = (USBTetheredConfigFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final String getDoneButtonText() {
        return getString(R.string.btndone);
    }

    public final void onDataChanged() {
    }

    @Override
    public final void onDialogResult(int buttonPressed) {
        // Only button index 0 closes the screen; any other result leaves it open.
        if (buttonPressed == 0) {
            this.finish();
        }
    }
}
