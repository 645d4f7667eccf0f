/*
 * Offers diagnostic actions. It can copy the error log, the database and every Temp file to
 * diagnostic targets, clear or upload the error log, upload diagnostics with a progress bar, open
 * a console dump and clear stored malfunctions. onCreate starts a LoadDataTask that loads
 * UploadDiagnosticsFrag. The clear, upload and copy actions lock the screen orientation. The clear
 * and upload actions pass a ProgressDialog to an inner task of the DumpPresenter controller, and
 * an exception thrown while starting that task goes to the presenter's HandleException.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import callbacks.UploadDiagnosticsCallbacks;
import com.milafen.kmb.fragments.UploadDiagnosticsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;
import app.playcore.ipc.FileUtils;
import app.eld.mandate.DumpPresenter;
import app.state.SessionState;
import app.eld.EobrReader;
import app.recovery.DiagnosticsManager;
import app.timesync.DiagnosticFileTarget;

import java.io.File;

/**
 * Upload Diagnostics activity
 *
 */
public class UploadDiagnostics extends BaseActivity  implements UploadDiagnosticsCallbacks{

	/**
	 * A new dialog is created on each uploadDiagnostics call that finds a network; the field is
	 * null before the first one.
	 */
	public ProgressDialog progressDialog;
	
	@Override
	public void initController() {
		controller = new DumpPresenter();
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
		loadContentFragment(new UploadDiagnosticsFrag(), false);
	}

	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.btndone);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		handleMenuItemSelected(item, getController());
		// Item id 0 returns to RodsEntry, clearing activities above it; the base handler runs for
		// every item and true is always returned.
		if (item.getItemId() == 0) {
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		super.onOptionsItemSelected(item);
		return true;
	}
	
	@Override
	public void onConfirm(final boolean confirmed) {
		if (confirmed) {
			launchActivity(RodsEntry.class);
		}
	}

	@Override
	public void moveFilesToSdCard() {
		// Orientation stays locked during the copy and is reset to the user setting at the end,
		// whichever toast is shown.
		lockScreenOrientation();

		boolean success = false;
		File baseDir = getFilesDir();
		String filename;
		DiagnosticFileTarget newFile;
		
		try {
			// Each source is copied only if it exists, so a missing log or database is skipped
			// rather than counted as a failure.
			File errorLog = new File(baseDir + "/kmberrlog.txt");	
			if(errorLog.exists()){
				newFile = DiagnosticFileTarget.create(SessionState.appContext, errorLog.getName());
				FileUtils.copyFileTo(errorLog, newFile);
			}
			File dbFile = new File(SessionState.appContext.getDatabasePath("kmb").getPath());
			if(dbFile.exists()){
				newFile = DiagnosticFileTarget.create(SessionState.appContext, "kmb");
				FileUtils.copyFileTo(dbFile, newFile);
			}
			File directory = new File(baseDir + "/Temp/");
			filename = "";
			// list() returns null when Temp is absent or is not a directory, which skips the loop
			// but still counts as success.
			String[] files = directory.list();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					filename = files[i];
					// Targets get a 1-based position suffix; for example, Temp files "a" and "b"
					// become "a_Temp1" and "b_Temp2".
					newFile = DiagnosticFileTarget.create(SessionState.appContext,
									filename + "_Temp" + (i + 1));
					File file = new File(baseDir + "/Temp/", files[i]);
					FileUtils.copyFileTo(file, newFile);
				}
			}
			// Reached only after every copy returns; any Throwable from a copy skips it and the
			// failure toast shows, while files copied before it stay in place.
			success = true;
		} catch (Throwable throwable) {
		
		}
		if (success) {
			Toast.makeText(this, getString(R.string.msgmovetosdcardsuccessful),Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this,getString(R.string.msgmovetosdcardfailed), Toast.LENGTH_SHORT).show();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);		
	}
	
	@Override
	public void onActionItemSelected(final int itemId) {
		if (itemId == 0) {
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	@Override
	public void openConsoleDump() {
		// The console dump opens only while EldConnection reports a connection; otherwise a
		// message dialog explains why.
		if (EldConnection.isConnected()) {
			launchActivity(ConsoleDump.class);
		} else {
			showMessageDialog(getString(R.string.no_eld_available));
		}		
	}

	@Override
	public void clearErrorLog() {
		// This local dialog is separate from the progressDialog field.
		ProgressDialog progressDialog = new ProgressDialog(this);
		lockScreenOrientation();
		DumpPresenter presenter = (DumpPresenter)getController();
		try {
			// ClearErrorLogTask is an inner class of DumpPresenter, so it is created through the
			// presenter instance.
			presenter.new ClearErrorLogTask(progressDialog).execute();
		} catch (Exception e) {
			presenter.HandleException(e);
		}
	}
	
	@Override
	public void uploadErrorLog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		lockScreenOrientation();
		DumpPresenter presenter = (DumpPresenter)getController();
		try {
			presenter.new UploadErrorLogTask(progressDialog).execute();
		} catch (Exception e) {
			presenter.HandleException(e);
		}
	}

	@Override
	public void uploadDiagnostics() {
		//show a customized progress dialog to see the progress of uploading
		if (((DumpPresenter)getController()).getIsNetworkAvailable()) {
			// The horizontal style lets the upload report its progress, and setCancelable(false)
			// stops the user from dismissing the dialog while the upload runs.
			progressDialog = new ProgressDialog(this, R.style.Theme_KMBApp_Dialog_Progress);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIcon(null);
			progressDialog.setCancelable(false);
			lockScreenOrientation();
			
			DumpPresenter presenter = (DumpPresenter)getController();
			ProgressDialog dialog = progressDialog;
			if (presenter.getIsNetworkAvailable()) {
				try {
					presenter.new UploadDiagnosticsTask(dialog).execute();
				} catch (Exception e) {
					presenter.HandleException(e);
				}
			}
		} else {
			// Without a network, only a toast is shown and the orientation is not locked.
			showToast(getString(R.string.no_network_connection));
		}
	}
	

	@Override
	public void clearEobrDiagnostics() {
		DumpPresenter presenter = (DumpPresenter)getController();
		try {
			// Malfunctions are cleared for the unit id read from the EobrReader singleton; an
			// exception from either call goes to the presenter.
			DiagnosticsManager.getInstance().clearEobrMalfunctions(EobrReader.getInstance().getDeviceUnitId());
		} catch (Exception e) {
			presenter.HandleException(e);
		}
	}
}
