/*
 * Shows an update notice and then routes the user onward. onCreate starts a LoadDataTask.
 * initContent loads an UpdaterFrag, and findContentFragment keeps it in the fragment field, which
 * initializeState and openPlayStore later rely on. openPlayStore sends the user to the app's store
 * listing. proceedAfterCheck reads the session's loginRequired flag and passes it to onConfirm,
 * which opens Login or RodsEntry and finishes this activity.
 */
package com.milafen.kmb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import callbacks.UpdaterCallbacks;
import callbacks.UpdaterNavCallbacks;
import com.milafen.kmb.fragments.UpdaterFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;
import app.eld.mandate.UpdaterModel;
import app.state.SessionState;

/**
 * System Updater activity
 * Forwards the user to the login screen or the status display.
 */
public class Updater extends BaseActivity implements
			UpdaterCallbacks, UpdaterNavCallbacks {

	/**
	 * Set by findContentFragment and null until then, so openPlayStore and initializeState must
	 * run after the content fragment exists.
	 */
	public UpdaterFrag fragment;

	@Override
	public void initController() {
		controller = new UpdaterModel();
	}

	@Override
	public void clearSession() {
	}

	/**
	 * Allows the user to download a new version of the app via Google Play store
	 */
	@Override
	public void openPlayStore() {
		UpdaterFrag frag = fragment;
		// When the fragment has not bound the button yet, it is looked up in the fragment's view,
		// which must already be created here.
		if (frag.downloadButton == null) {
			frag.downloadButton = (Button) frag.getView().findViewById(R.id.updater_btnDownload);
		}
		// The button stays disabled, and nothing in this class enables it again.
		frag.downloadButton.setEnabled(false);
		
		String packageName = this.getPackageName();
		
		try {
			// The market: URI needs an installed app that handles it; when none does,
			// startActivity throws ActivityNotFoundException and the catch opens the same listing
			// as a web page.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}


	/**
	 * Routes the user to the login screen or the status display.
	 */
	@Override
	public void proceedAfterCheck() {
		SessionState sessionState = SessionState.getInstance();
		boolean isLoginRequired = sessionState.loginRequired;
		onConfirm(isLoginRequired);
	}

	/**
	 * Handles Routing After Update.
	 *
	 */
	@Override
	public void onConfirm(boolean isLoginRequired) {
		if (isLoginRequired) {
			// finish runs after the launch in both branches, so Back never returns to this update
			// screen.
			launchActivity(Login.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
		} else {
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.baselayout);		
		
		taskHolder.loadDataTask = new LoadDataTask(this, savedState);
		
		// The load runs without a spinner.
		taskHolder.loadDataTask.showSpinner = false;
		taskHolder.loadDataTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// cancel(true) asks to interrupt a load that is still in progress when the activity is
		// destroyed.
		if (taskHolder.loadDataTask != null) {
			taskHolder.loadDataTask.cancel(true);
		}
	}
	
	@Override
	public void findContentFragment(){
		super.findContentFragment();
		
		FragmentManager fm = getSupportFragmentManager();
		fragment = (UpdaterFrag)fm.findFragmentById(R.id.content_fragment);
	}
	
	@Override
	public void initContent(Bundle data) {
		prepareContentView();
		loadContentFragment(new UpdaterFrag(), false);
	}
	
	@Override
    public UpdaterModel getController() {
        return (UpdaterModel) getBaseController();
    }

	@Override
	public void initializeState() {
		fragment.messageView.setText(R.string.updater_message);
		fragment.doneButton.setEnabled(true);
	}
}
