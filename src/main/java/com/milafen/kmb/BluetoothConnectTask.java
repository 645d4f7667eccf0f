/*
 * Connects to a Bluetooth device in the background while a progress dialog and a locked screen
 * orientation hold the host screen. onPreExecute locks the orientation, shows the dialog and
 * fetches the default adapter. doInBackground uses that adapter to process the device and, on
 * success, looks up a plate number for the reader's unit. onPostExecute starts EobrService,
 * reports the device name and the result to the host, closes the dialog and frees the orientation.
 * As with any AsyncTask, the task is built and executed on the UI thread.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbui.R;
import app.eld.EobrReader;
import app.eld.mandate.EldSyncHelper;
import app.logs.ProcessingException;
import bluetooth.DeviceSettings;

import java.io.IOException;

public final class BluetoothConnectTask extends AsyncTask {
    /**
     * The screen that starts the task implements this; setConnectResult receives the device name
     * and the outcome.
     */
    public interface ConnectHost {
		void setConnectResult(String result, boolean success);
		BaseActivity getActivity();
	}

    public final String contextName;
    public ProgressDialog progressDialog;
    public final ConnectHost host;
    public final DeviceSettings device;
	public BluetoothAdapter adapter;

	@Override
    public final Object doInBackground(Object[] arr) {
		// Stays false when the adapter is missing or switched off, or when processing throws
		// ProcessingException.
		Boolean connected = false;
		if (adapter != null) {
			if (adapter.isEnabled()) {
				EldSyncHelper processor = new EldSyncHelper();
				try {
                    connected = processor.processEldEvent(device);
                } catch (ProcessingException ex) {
                    ex.printStackTrace();
                }
				if (connected) {
					RestWebServiceHelper srh = new RestWebServiceHelper();
					String licensePlateNumber = null;
					try {
                        // On IOException the error is logged and null is stored as the serial
                        // number.
                        licensePlateNumber = srh.getEobrLicensePlateNumber(EobrReader.getInstance().getDeviceUnitId());
                    } catch (IOException ex) {
						ErrorLogger.logException(null, ex);
                    }
					EobrReader.getInstance().setSerialNumber(licensePlateNumber);
				}
			}
		}
		return connected;
    }

	@Override
    public final void onPostExecute(Object o) {
        Boolean result = (Boolean)o;
        // The service is started whether or not the connection succeeded.
        Intent intent = new Intent(this.host.getActivity(), EobrService.class);
        this.host.getActivity().startService(intent);

        this.host.setConnectResult(device.name, result);

		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		} catch (Exception ex) {
            // A failed dismiss is logged with the screen and task names, and the orientation is
            // still restored below.
            ErrorLogger.logMessage(String.format("AsyncTask DialogDismissException- Context: %s, Task: %s", this.contextName, BluetoothConnectTask.this.getClass().getSimpleName()), false);
        }
        this.host.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

    }

    @Override
    public final void onPreExecute()
	{
		this.host.getActivity().lockScreenOrientation();
		if (progressDialog != null && !progressDialog.isShowing()) {
            this.progressDialog.show();
        }

        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

	public BluetoothConnectTask(ConnectHost host, DeviceSettings device)
	{
		super();
		this.host = host;
		this.contextName = host.getActivity().getClass().getSimpleName();
		this.device = device;

		String message = String.format(host.getActivity().getString(R.string.lblconnectingto), device.name);
		// A finishing activity gets no dialog, so progressDialog can stay null; both callbacks
		// check for that.
		if (!this.host.getActivity().isFinishing()) {
			this.progressDialog = ProgressDialog.show(host.getActivity(), "", message);
		}
	}
}
