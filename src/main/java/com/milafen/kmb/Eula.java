/*
 * Shows the licence text from a raw resource, then returns either to the caller or to RodsEntry.
 * onCreate inflates the layout and checks that the required views exist. It reads the text once
 * into a FlagViewModel so a recreated activity reuses it, and records from the intent whether
 * login started it. The home item and item 0 both leave through returnToPrevious, from the action
 * bar or the options menu.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import app.playcore.ipc.FileUtils;
import app.viewmodel.FlagViewModel;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;
import viewholders.HeaderViews;

public class Eula extends BaseActivity {
	

	public FlagViewModel viewModel;

    public HeaderViews binding;

	/**
	 * Boxed flag set in onCreate from the startedFromLogin extra, defaulting to false.
	 * returnToPrevious unboxes it, so it must be set before any exit.
	 */
	public Boolean startedFromLogin;

	@Override
	public final void initController() {
		
	}
	
	@Override
	public final void onActionItemSelected(int itemID) {
		switch (itemID) {
		case android.R.id.home:
		case 0:
			returnToPrevious();
			break;
		}
	}
	
	@Override
	public final void returnToPrevious() {

		// if started by login, just close; otherwise go back to the RODS screen
		if (this.startedFromLogin) {
			finish();
		} else {
			Bundle extras = new Bundle();
			// Clears the activities above RodsEntry. The extras bundle passed along is empty.
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, extras);
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.milafen.kmb.share.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		viewModel = new ViewModelProvider(this).get(FlagViewModel.class);
		View view = getLayoutInflater().inflate(R.layout.eula, null, false);
		int viewId = R.id.svEula;
		// viewId always holds the id being checked, so the exception below names the first
		// required view that is missing.
		if (ViewUtils.findChildViewById(viewId, view) != null) {
			viewId = R.id.tvEula;
			TextView eulaText = (TextView) ViewUtils.findChildViewById(viewId, view);
			if (eulaText != null) {
				viewId = R.id.tvEulaTittle;
				if (ViewUtils.findChildViewById(viewId, view) != null) {
					ConstraintLayout root = (ConstraintLayout) view;
					binding = new HeaderViews(root, eulaText);
					setContentView(root);

					// store whether we were started by the login screen or not
					Intent intent = getIntent();
					this.startedFromLogin = intent.getBooleanExtra("startedFromLogin",
							false);

					// isChecked marks that label already holds the text. The raw resource is read
					// only on first creation, not after a configuration change.
					if (!viewModel.isChecked) {
						viewModel.label = FileUtils.readAllText(getResources()
								.openRawResource(R.raw.eula));
					}
					binding.headline.setText(viewModel.label);
					viewModel.isChecked = Boolean.TRUE;
					return;
				}
			}
		}
		String resourceName = view.getResources().getResourceName(viewId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milafen.kmb.share.BaseActivity#onStart()
	 */
	@Override
	public final void onStart() {
		super.onStart();
		// Lets the user's orientation preference decide rotation each time the screen starts.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milafen.kmb.share.BaseActivity#getDoneButtonText()
	 */
	@Override
	public final String getDoneButtonText() {
		return getString(R.string.btndone);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.milafen.kmb.share.BaseActivity#onCreateOptionsMenu(android.view.
	 * Menu)
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.milafen.kmb.share.BaseActivity#onOptionsItemSelected(android.
	 * view.MenuItem)
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
		case 0:
			returnToPrevious();
			break;
		}

		return true;
	}

}
