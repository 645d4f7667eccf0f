/*
 * Runs the roadside inspection screen and its password-gated switch into and out of inspection
 * mode. onPasswordSubmit reads the password field and runs ModeSwitchTask. In the background the
 * task compares the entered text with the current driver's passwordHash, sets
 * SessionState.inspectionMode, and clears the trip cache session when drive time is allowed. Back
 * on the UI it either reports a mismatch or navigates. If drive time is allowed, it opens one of
 * two mandate inspection screens depending on the copilot setting; when offline with events that
 * failed decoding, it first shows a warning. Otherwise it exits to RodsEntry.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import app.data.compliance.EmployeeLogFacade;
import app.data.dao.EventQuery;
import app.eld.mandate.LogEntryController;
import app.state.SessionState;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;

import com.milafen.kmb.fragments.RoadsideInspectionFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LifecycleAsyncTask;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbui.R;

import listeners.RoadsideInspectionNavigationListener;
import listeners.RoadsideInspectionPasswordListener;

public class RoadsideInspection extends BaseActivity implements
        RoadsideInspectionNavigationListener, RoadsideInspectionPasswordListener {
    public static final int DEFAULT_INT = 0;

    public RoadsideInspectionFrag fragment;

    @Override
    public final void initController() {
        // Every other method casts getController() to LogEntryController, so this must stay that
        // type.
        this.controller = new LogEntryController();
    }

    @Override
    public final void exitInspection(boolean pinProtect) {
        // Passing false does nothing; true finishes this screen and returns to RodsEntry with
        // CLEAR_TOP.
        if (pinProtect) {
            Class nextClass = RodsEntry.class;
            this.finish();
            this.launchActivity(nextClass, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public final void handleBack() {
        // When drive time is allowed, back just finishes this screen; otherwise it leaves through
        // exitInspection to RodsEntry.
        if (((LogEntryController) this.getController()).isDriveTimeAllowed()) {
            this.finish();
        } else {
            this.exitInspection(true);
        }
    }

    @Override
    public final void onPasswordSubmit() {
        String confirmationPassword = "";
        // The field is looked up lazily from the fragment's view, which must already exist at this
        // point.
        if (null == this.fragment.passwordText) {
            this.fragment.passwordText = (TextView) this.fragment.getView().findViewById(R.id.txtpassword);
        }
        confirmationPassword = this.fragment.passwordText.getText().toString();
        // A new task is built for each submission because a task runs only once.
        ModeSwitchTask task = this.new ModeSwitchTask(confirmationPassword);
        task.execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.baselayout);
        // The saved state is handed to LoadDataTask rather than handled here.
        this.taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
        this.taskHolder.loadDataTask.execute();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final void loadControls() {
        super.loadControls();
        this.fragment = (RoadsideInspectionFrag) this.getSupportFragmentManager().findFragmentById(
                R.id.content_fragment);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        this.prepareContentView();
        loadContentFragment(new RoadsideInspectionFrag(), false);
    }

    public final class ModeSwitchTask extends LifecycleAsyncTask {

        /** The screen the task works for; its dialogs are built on it. */
        public final RoadsideInspection activity = RoadsideInspection.this;

        public final String password;
        
        public ProgressDialog progressDialog;
        
        public ModeSwitchTask(String password) {
            // The lifecycle owner passed up is the activity held by SessionState, not necessarily
            // this screen.
            super((BaseActivity) SessionState.getInstance().getActivity());
            this.password = password;
        }
        
        @Override
        public final void onStart(LifecycleOwner source) {
            RoadsideInspection self = RoadsideInspection.this;

            // Both the orientation lock and the progress dialog set up here are undone at the
            // start of onResult.
            self.lockScreenOrientation();

            String message = self.getString(R.string.msgswitchinginspectionmode);
            progressDialog = self.showProgressDialog(message);
        }
        
        @Override
        public final void onResult(LifecycleOwner source, Object result) {
            RoadsideInspection self = RoadsideInspection.this;

            BaseActivity.dismissProgressDialog(self, ModeSwitchTask.class, progressDialog);
            self.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            if ((Boolean) result) {
                // Read again after doInBackground has run, so it reflects the state after the
                // switch.
                boolean isRodsEntry = ((LogEntryController)self.getController()).isDriveTimeAllowed();
                if (isRodsEntry && false == ((LogEntryController) self.getController()).getIsNetworkAvailable()) {

                    // Check for events whose decoding failed while offline
                    EmployeeLogFacade facade = EmployeeLogFacade.getDefaultInstance();
                    LogSession session = SessionState.getInstance().getCurrentUser();
                    // Any row returned by the decode-failed query for the current user's session
                    // and time zone triggers the warning dialog. Its listener receives this task
                    // and the flag, so it can navigate afterwards.
                    boolean isDecodeFailed = new EventQuery(session, session.ruleSet.getTimeZone())
                            .queryList(EventQuery.DECODE_FAILED_QUERY, null).size() != 0;
                    if (isDecodeFailed) {
                        self.showMessageDialog(
                                self,
                                null,
                                self.getString(R.string.msgnetworkunavailabledecodefailed),
                                new RoadsideInspectionFlagListener(this, isRodsEntry));
                    } else {
                        navigateAfterSwitch(isRodsEntry);
                    }
                } else {
                    navigateAfterSwitch(isRodsEntry);
                }
            } else {
                // Shown both for a mismatch and when the background step threw.
                self.showMessageDialog(
                        self,
                        self.getString(R.string.msgconfirmationpassworddoesnotmatch));
            }
        }
        
        @Override
        public final Object doInBackground(Object... params) {
            boolean result = false;
            
            try
            {
                LogEntryController controller = (LogEntryController) RoadsideInspection.this.getController();
                // compareTo returning 0 means an exact string match. A null user, driver or hash
                // throws, and the catch below turns that into false.
                if(password.compareTo(controller.getCurrentUser().driver.passwordHash) == 0)
                {
                    boolean isRodsEntry = LogEntryController.isDriveTimeAllowed();
                    result = true;
                    // Inspection mode is set to the opposite of the drive-time state read just
                    // above.
                    SessionState.getInstance().inspectionMode = !isRodsEntry;
                    if (LogEntryController.isDriveTimeAllowed()) {
                        ((CachedProviderFactory) CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession().clearCache();
                    }
                }
            }
            catch(Throwable e)
            {
                ErrorLogger.logException(null, e);
                result = false;
            }
            return result;
        }
        
        public final void navigateAfterSwitch(boolean isRodsEntry) {
            // When drive time is allowed, the copilot setting chooses between the Canadian and the
            // standard mandate screen; otherwise the task leaves the inspection through
            // exitInspection.
            if (isRodsEntry) {
                if (SessionState.getInstance().isCopilotEnabled()) {
                    launchActivity(RoadsideInspectionCanadianMandate.class);
                } else {
                    launchActivity(RoadsideInspectionMandate.class);
                }
            } else {
                exitInspection(true);
            }
        }
    }

}
