package com.milafen.kmb;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import callbacks.FeatureToggleActions;
import callbacks.FeatureToggleControllerMethods;
import controller.FeatureToggleModel;
import app.state.SessionState;
import com.milafen.kmb.fragments.FeatureToggleFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

/**
 * Activity to load the Toggle Screen.
 *
 */
public class FeatureToggle extends BaseActivity implements
	FeatureToggleActions, FeatureToggleControllerMethods {

	public FeatureToggleFrag toggleFragment;
 
	@Override
	public final void initController() {
		controller = new FeatureToggleModel();
	}
	
	// Load the data for the activity.
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set our view
		this.setContentView(R.layout.featuretoggle);

		// load settings
		LoadDataTask dataTask = new LoadDataTask(this, savedInstanceState);
		// The saved state is handed to the load task. The content fragment is added in initContent,
		// not here.
		taskHolder.loadDataTask = dataTask;
		dataTask.execute();
		
	}

	/**
	 * Creates the options menu when it is enabled for the session.
	 * @param menu The menu to show.
	 * @return Always true.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only when it is enabled for the session. True is returned either
		// way.
		if (SessionState.getInstance().optionsMenuEnabled) {
			populateOptionsMenu(menu);
			return true;
		}
		
		return true;  // Return true to tell it to show
	}

	/*
	 * (non-Javadoc)
	 * @see com.milafen.kmb.share.BaseActivity#findContentFragment()
	 */
	@Override
	public final void findContentFragment() {
		super.findContentFragment();
		// toggleFragment stays null until this runs, yet reset, save and the apply listener all
		// read it.
		this.toggleFragment = (FeatureToggleFrag) this
				.getSupportFragmentManager().findFragmentById(
						R.id.content_fragment);
	}

	/*
	 * (non-Javadoc)
	 * @see com.milafen.kmb.share.BaseActivity#initContent(android.os.Bundle)
	 */
	@Override
	public final void initContent(Bundle savedInstanceState) {
		this.loadControls();		
		FeatureToggleFrag fragment = new FeatureToggleFrag();
		loadContentFragment(fragment, false);
	}

	/**
	 * Called when a reset is requested.
	 */
	@Override
	public final void onResetRequested() {
		this.toggleFragment.resetToggles();
	}

	/**
	 * Called when a save is requested.
	 */
	@Override
	public final void onSaveRequested() {
		this.toggleFragment.saveToggles();
	}
	
	/**
	 * Gets the model object associated with this Activity.
	 */
	public final FeatureToggleModel getModel() {
		return (FeatureToggleModel) this.getBaseController();
	}

	/**
	 * Called when a cancel is requested.
	 */
	@Override
	public final void onCancelRequested() {
		// Return to previous Activity.
		finish();
	}

	/**
	 * Returns to the previous Activity.
	 */
	@Override
	public final void returnToPrevious() {
		finish();
	}
	
	/**
	 * Shows the success dialog.
	 */
	@Override
	public final void showSuccessDialog() {
		// The toggles are written only when this dialog's button is clicked, by
		// ApplyToggleListener.
		showConfirmDialog(this, null,
				getString(R.string.msgsuccessfullycompleted),
				new ApplyToggleListener(this));
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
