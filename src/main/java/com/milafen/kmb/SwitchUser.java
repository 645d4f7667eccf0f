/*
 * Lets the user pick a driver from SwitchUserFrag's spinner and make that driver active through
 * TeamDrivingController, optionally as the team driver, then returns to RodsEntry. onCreate sets
 * the layout and starts a LoadDataTask with the saved state. initContent loads the fragment and
 * the left navigation, and findContentFragment keeps the fragment reference. applyDriverSwitch
 * checks the motion and duty-status rules before switching. driverChecked carries the team choice
 * into returnToRodsEntry, which can attach a video notification intent. updateSwitchButton sets
 * the team checkbox state for the current selection and motion.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milafen.kmb.fragments.LeftNavImgFrag;
import com.milafen.kmb.fragments.SwitchUserFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

import app.state.Employee;
import app.state.SessionState;
import app.eld.mandate.TeamDrivingController;

import java.util.ArrayList;

public class SwitchUser extends BaseActivity implements callbacks.SwitchResultListener, callbacks.DriverSwitchListener, LeftNavImgFrag.LeftNavListener
{
    public SwitchUserFrag switchUserFrag;
    /**
     * Read once when the activity object is built, so a later change of deviceMode is not
     * reflected here. getActionItems re-reads SessionState for the NONE case.
     */
    public final boolean isSharedDevice = SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE;
    /**
     * Written by applyDriverSwitch and read by returnToRodsEntry. A left-nav click before any
     * switch sees the initial false.
     */
    public boolean driverChecked = false;

    public final BaseActivity.BaseDialogClickListener alertListener = new BaseActivity.BaseDialogClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            super.onClick(dialog, which);
        }
    };

    @Override
    public final void initController()
    {
        // getTeamDrivingController casts getController to this type, so the controller created
        // here must stay a TeamDrivingController.
        controller = new TeamDrivingController();
    }

    @Override
    public final void initContent(Bundle savedInstanceState)
    {
        prepareContentView();

        loadContentFragment(new SwitchUserFrag(), false);

        //update left nav
        addLeftNavFragment();
    }

    @Override
    public final void addLeftNavFragment()
    {
        // No fragment transaction is committed once the activity is finishing.
        if (this.isFinishing())
        {
            return;
        }

        int leftNavContainer = R.id.leftnav_fragment;
        View view = findViewById(leftNavContainer);
        if (view != null)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // replace, rather than add, keeps repeated calls from stacking left-nav fragments. The
            // new fragment is also stored in leftNavFrag.
            transaction.replace(leftNavContainer, leftNavFrag = new LeftNavImgFrag(R.layout.leftnav_item_imageandtext), null);
            transaction.commit();

            updateLeftNav();

            view.setBackgroundColor(getResources().getColor(R.color.menugray));
        }
    }

    @Override
    public final TeamDrivingController getTeamDrivingController()
    {
        return (TeamDrivingController) getController();
    }

    @Override
    public final String getActionItems()
    {
        // Shared-device mode and no mode set both get the shared-device action items; only other
        // modes get the separate-device set.
        if (isSharedDevice || (SessionState.getInstance().deviceMode == SessionState.DeviceMode.NONE) )
        {
            return getString(R.string.tripinfo_actionitems_shareddevice);
        }
        else
        {
            return getString(R.string.tripinfo_actionitems_separatedevice);
        }
    }

    @Override
    public final String getActionItemsIconText()
    {
        if (isSharedDevice || (SessionState.getInstance().deviceMode == SessionState.DeviceMode.NONE) )
        {
            return getString(R.string.tripinfo_actionitemsicons_shareddevice);
        }
        else
        {
            return getString(R.string.tripinfo_actionitemsicons_separatedevice);
        }
    }

    @Override
    public final void findContentFragment()
    {
        super.findContentFragment();

        int targetViewId = R.id.content_fragment;
        FragmentManager fm = getSupportFragmentManager();
        // Stays null until a fragment is attached to the content container.
        switchUserFrag = (SwitchUserFrag) fm.findFragmentById(targetViewId);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baselayout);

        LoadDataTask dataTask = new LoadDataTask(this, savedInstanceState);
        taskHolder.loadDataTask = dataTask;
        dataTask.execute(new Void[0]);
    }

    @Override
    public final void applyDriverSwitch()
    {
        boolean canSwitch = true;

        // Every employee whose display name matches the spinner text, ignoring case, goes through
        // the checks. If none match, nothing is switched but canSwitch stays true and the screen
        // still returns to RodsEntry.
        for(int i = 0; i < switchUserFrag.employees.size(); i++)
        {
            String displayName = switchUserFrag.employees.get(i).displayName;

            SwitchUserFrag frag = switchUserFrag;
            // The spinner is looked up from the fragment's view the first time it is needed.
            if (frag.switchUserSpinner == null)
            {
                frag.switchUserSpinner = (Spinner) frag.getView().findViewById(R.id.spnswitchuser);
            }

            // Is this the driver chosen in the spinner?
            if(displayName.equalsIgnoreCase(frag.switchUserSpinner.getSelectedItem().toString()))
            {
                final Employee selectedDriver = switchUserFrag.employees.get(i);

                String selectedDriverTeamId;

                // driverChecked follows the team box on each switch, so the later RodsEntry launch
                // carries the video notification only when a team driver was chosen.
                if (switchUserFrag.getTeamDriverCheckBox().isChecked()) // user chose team driver?
                {
                    // When the team box is checked, the team id is the chosen driver's own
                    // employee id.
                    selectedDriverTeamId = selectedDriver.employeeId;
                    driverChecked = true;
                }
                else
                {
                    selectedDriverTeamId = null;
                    driverChecked = false;
                }

                TeamDrivingController driverController = getTeamDrivingController();
                String errorMsg = "";
                if (selectedDriverTeamId != null)
                {
                    // the designated driver may only change while the vehicle is stopped and not in a driving status
                    if (driverController.getCurrentDesignatedDriver() != null
                            && !selectedDriverTeamId.equalsIgnoreCase(driverController.getCurrentDesignatedDriver().driver.employeeId))
                    {
                        if (SessionState.getInstance().movingDetected)
                        {
                            errorMsg = SessionState.getString(com.milafen.kmbapi.R.string.msg_teamdriver_cannotbechanged_motion);
                        }

                        if (SessionState.getInstance().currentLog.getLastDutyStatusEvent().isDrivingStatus())
                        {
                            errorMsg = SessionState.getString(com.milafen.kmbapi.R.string.msg_teamdriver_cannotbechanged_status);
                        }
                    }
                }

                if (TextUtils.isEmpty(errorMsg))
                {
                    // Switches with the team id when the box was checked, or with null when it was
                    // not.
                    getTeamDrivingController().switchToDriver(selectedDriver.employeeId, selectedDriverTeamId);
                }
                else
                {
                    // A refusal keeps the user on this screen and shows the error dialog instead
                    // of returning.
                    canSwitch = false;
                    showMessageDialog(this, 0, errorMsg, alertListener);
                }
            }
        }

        if (canSwitch)
        {
            returnToRodsEntry(true);
        }
    }

    @Override
    public final void returnToRodsEntry(boolean result)
    {
        if (result)
        {
            Bundle bundle = new Bundle();

            // The notification intent is attached only when a team driver was chosen and video
            // integration reports itself active.
            if(driverChecked)
            {
                Intent signalkmbteamdriverswitchIntent = null;

                // make sure that we're active
                if(EncompassVideoCommunicationActivity.isVideoIntegrationActive())
                {
                    // create explicit intent so only our application can use it.
                    signalkmbteamdriverswitchIntent = new Intent(getApplicationContext(), EncompassVideoCommunicationActivity.class);
                    signalkmbteamdriverswitchIntent.setAction("signalkmbteamdriverswitch");
                }

                if(signalkmbteamdriverswitchIntent != null)
                {
                    bundle.putParcelable(getString(R.string.extra_intent_to_notify_encompass_video_of_new_driver), signalkmbteamdriverswitchIntent);
                }
            }

            // FLAG_ACTIVITY_SINGLE_TOP reuses RodsEntry if it is already on top, and the bundle
            // holds the optional notification intent.
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
        }
    }

    @Override
    public final void updateSwitchButton()
    {
        SwitchUserFrag frag = switchUserFrag;
        ArrayList<Employee> employees = frag.employees;

        if (frag.switchUserSpinner == null)
        {
            frag.switchUserSpinner = (Spinner)frag.getView().findViewById(R.id.spnswitchuser);
        }

        // The spinner position indexes the employees list directly, so their order must match.
        // Choosing the current employee forces the team box on and locks it. Motion forces it off
        // and locked. Otherwise it is off and editable.
        if(employees.get(frag.switchUserSpinner.getSelectedItemPosition()).employeeId.compareTo(switchUserFrag.currentEmployeeId) == 0)
        {
            switchUserFrag.getTeamDriverCheckBox().setChecked(true);
            switchUserFrag.getTeamDriverCheckBox().setEnabled(false);
        }
        else if (SessionState.getInstance().movingDetected)
        {
            switchUserFrag.getTeamDriverCheckBox().setChecked(false);
            switchUserFrag.getTeamDriverCheckBox().setEnabled(false);
        }
        else
        {
            switchUserFrag.getTeamDriverCheckBox().setChecked(false);
            switchUserFrag.getTeamDriverCheckBox().setEnabled(true);
        }
    }

    public final void onLeftNavClicked()
    {
        // A left-nav click returns the same way a completed switch does, carrying the current
        // driverChecked value.
        returnToRodsEntry(true);
    }
}
