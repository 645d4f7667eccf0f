/*
 * Runs the team driving step that follows a driver's trip details during login, using a
 * TeamDrivingController as its controller. onCreate reads the device mode from the shared
 * SessionState singleton and the team driver login flag from the launching intent. It then starts
 * a LoadDataTask. initContent shows TeamDriverNextStepFrag and adds an image-and-text left
 * navigation panel only for a team driver login. The action-item getters choose their strings from
 * the same two values. Back is swallowed, so the screen is left only through the navigation
 * callbacks such as returnToRodsEntry, goToLogin or onLoginResult.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.TeamDriverNextStepActions;
import callbacks.TeamDriverNextStepNavigation;
import com.milafen.kmb.fragments.LeftNavImgFrag;
import com.milafen.kmb.fragments.TeamDriverNextStepFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;
import app.eld.mandate.TeamDrivingController;
import app.state.SessionState;

public class TeamDriverNextStep extends BaseActivity
        implements TeamDriverNextStepActions, TeamDriverNextStepNavigation, LeftNavImgFrag.LeftNavListener {

    /**
     * Set once in onCreate from the session device mode; read by getActionItems and
     * getActionItemsIconText.
     */
    public boolean isSharedDevice = false;
    public boolean isTeamDriverLogin = false;
    @Override
    public final void initController() {
        controller = new TeamDrivingController();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);

        this.isSharedDevice = SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE;

        // Defaults to false when the extra is absent; false means no left navigation panel and
        // null action items.
        isTeamDriverLogin = getIntent().getBooleanExtra(getString(R.string.extra_teamdriverlogin), false);
        taskHolder.loadDataTask = new LoadDataTask(TeamDriverNextStep.this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        TeamDriverNextStepFrag fragment = (TeamDriverNextStepFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        prepareContentView();

        loadContentFragment(new TeamDriverNextStepFrag(), false);

        if (isTeamDriverLogin) {
            addLeftNavFragment();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        if (SessionState.getInstance().showOptionsMenu) {
            populateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public final String getActionItems() {
        if(isTeamDriverLogin) {
            // A device mode of NONE is treated like a shared device, so only SEPARATEDEVICE yields
            // the separate-device string; for example, mode NONE returns
            // tripinfo_actionitems_shareddevice.
            return this.isSharedDevice || SessionState.getInstance().deviceMode == SessionState.DeviceMode.NONE
                   ? getString(R.string.tripinfo_actionitems_shareddevice)
                   : getString(R.string.tripinfo_actionitems_separatedevice);
        }
        else return null;
    }

    @Override
    public final String getActionItemsIconText() {
        if(isTeamDriverLogin) {
            return this.isSharedDevice || SessionState.getInstance().deviceMode == SessionState.DeviceMode.NONE
                    ? getString(R.string.tripinfo_actionitemsicons_shareddevice)
                    : getString(R.string.tripinfo_actionitemsicons_separatedevice);
        } else return null;
    }

    @Override
    public final void returnToRodsEntry() {
        // finish() runs after the launch, so this screen is removed too and does not stay behind
        // the new RodsEntry.
        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        finish();
    }

    @Override
    public final void onLoginResult(boolean success) {
        finish();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // suppress Back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the Back key; every other key goes to the base class
            // unchanged.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void goToLogin() {
        launchActivity(Login.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public final void addLeftNavFragment() {
        // Nothing is added while the activity is finishing, and layouts without a leftnav_fragment
        // host get no panel.
        if (!isFinishing()) {
            int leftnavResId = R.id.leftnav_fragment;
            View leftnavHost = findViewById(leftnavResId);
            if (leftnavHost != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The new panel is stored in the inherited leftNavFrag and replaces whatever
                // fragment the host held before updateLeftNav runs.
                leftNavFrag = new LeftNavImgFrag(R.layout.leftnav_item_imageandtext);
                ft.replace(leftnavResId, leftNavFrag, null);
                ft.commit();
                updateLeftNav();

                // set LeftNav background color
                leftnavHost.setBackgroundColor(getResources().getColor(R.color.menugray));
            }
        }
    }
}
