/*
 * Each kind runs one small step. It stops AdditionalHours editing, starts the video activity with
 * the activate-ELD action from USB discovery, refreshes Logout or RodsBorder visibility from a
 * view model flag, or downloads unidentified events.
 */
package com.milafen.kmb;

import android.content.Intent;

import app.selralin.UnidentifiedEventDownloader;
import logging.Logger;
import app.logs.ProcessingException;

/**
 * Work posted for several screens. kind selects the target type: 0 AdditionalHours, 1
 * DeviceDiscoveryUSB, 2 Logout, 3 RodsBorder, any other value SelraLinConnection.
 */
public final class SwitchRunnable implements Runnable {
    // selects which target type and action run() handles
    public final int kind;
    public final Object target;
    public SwitchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AdditionalHours host = (AdditionalHours)target;
                host.setEditing(false);
                break;
            case 1:
                DeviceDiscoveryUSB usb = (DeviceDiscoveryUSB)target;
                Intent intent = new Intent(usb.getApplicationContext(), EncompassVideoCommunicationActivity.class);
                intent.setAction("signalkmbactivateeld");
                usb.startActivity(intent);
                break;
            case 2:
                ((Logout)target).updateVisibility(((Logout)target).viewModel.isRunning);
                break;
            case 3:
                ((RodsBorder)target).setAnnotationVisibility(((RodsBorder)target).viewModel.isSyncing);
                break;
            default:
                // The default case casts target to UnidentifiedEventDownloader.
                UnidentifiedEventDownloader connection = (UnidentifiedEventDownloader)target;
                try {
                    connection.download(false);
                } catch (ProcessingException e) {
                    Logger.logError("SelraLin", e, e.getMessage());
                }
                break;
        }
    }
}
