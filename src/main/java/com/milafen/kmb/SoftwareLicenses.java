/*
 * Shows the software license text from a raw resource in a scrolling label and, when done, returns
 * either to the caller or to RodsEntry. The text is kept in a FlagViewModel, whose isChecked flag
 * stops the resource from being read again while that view model lives.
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
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import app.playcore.ipc.FileUtils;
import app.viewmodel.FlagViewModel;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;
import viewholders.SingleLabelViews;

public class SoftwareLicenses extends BaseActivity {

    //region properties
    public Boolean startedFromLogin;
    public SingleLabelViews binding;
    public FlagViewModel viewModel;
    //endregion

    //region system
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final void returnToPrevious() {
        // When opened from login the screen just closes; otherwise it clears the back stack to
        // RodsEntry and then closes.
        if (startedFromLogin) {
            finish();
        } else {
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, new Bundle());
            finish();
        }
    }

    @Override
    public final void onActionItemSelected(int menuItem) {
        // Item id 0 and the home button both leave the screen.
        if (menuItem == 0 ||
                menuItem == android.R.id.home) returnToPrevious();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        onActionItemSelected(item.getItemId());
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Orientation follows the user's setting each time the screen starts.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
    //endregion

    //region Overridden Methods

    @Override
    public final void initController() {
    }

    @Override
    public final String getActionItems() {
        // The only action item is the done label.
        return getString(R.string.btndone);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model survives configuration changes, so the label text already read is reused
        // after a rotation.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(FlagViewModel.class);

        View view = getLayoutInflater().inflate(R.layout.software_licenses, null, false);
        int i = R.id.svSoftwareLicenses;
        NestedScrollView svSoftwareLicenses = (NestedScrollView) ViewUtils.findChildViewById(i, view);
        if (svSoftwareLicenses != null) {
            i = R.id.tvSoftwareLicenses;
            TextView tvSoftwareLicenses = (TextView) ViewUtils.findChildViewById(i, view);
            if (tvSoftwareLicenses != null) {
                ConstraintLayout rootView = (ConstraintLayout) view;
                binding = new SingleLabelViews(rootView, tvSoftwareLicenses);
                setContentView(rootView);

                startedFromLogin = getIntent().getBooleanExtra("startedFromLogin", false);

                // only read the license text the first time
                if (!viewModel.isChecked) {
                    // The whole raw resource is read into one string, which the view model then
                    // keeps.
                    String labelText = FileUtils.readAllText(getResources().openRawResource(R.raw.softwarelicenses));
                    viewModel.label = labelText;
                }

                binding.label.setText(viewModel.label);

                // Marks the text as loaded so that a recreated activity skips reading the resource
                // again.
                viewModel.isChecked = Boolean.TRUE;

                return;
            }
        }
        // Thrown when either view is missing; i holds the id of the one not found.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
    //endregion
    }
