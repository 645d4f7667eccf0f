package com.milafen.kmb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.milafen.kmb.fragments.EldEventTeamDriverReassignFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.TeamDrivingController;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.state.SessionState;

/**
 * Reassigns a driving event of a team log to the co-driver: the driving time goes to the co-driver
 * and the current driver's record of it becomes on duty (not driving). Opened from EldEventEdit with
 * the extras employeeLogKey, eldEventKey, eventStartTime and eventEndTime. The result is RESULT_OK
 * once the reassignment is made.
 */
public class EldEventTeamDriverReassign extends BaseActivity {
    public static final int REQUEST_CODE = 2;
    /** On duty, not driving: what the reassigned time becomes for the current driver. */
    public static final int ON_DUTY_SUBTYPE = 4;

    public EldEventTeamDriverReassignFrag reassignFrag;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int employeeLogKey;
    public int eldEventKey;
    public Date eventStartTime;
    public Date eventEndTime;
    public LogSession coDriver;
    public boolean inProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            employeeLogKey = extras.getInt("employeeLogKey");
            eldEventKey = extras.getInt("eldEventKey");
            try {
                eventStartTime = DateFormats.dateTimeFormat.parse(extras.getString("eventStartTime"));
                eventEndTime = DateFormats.dateTimeFormat.parse(extras.getString("eventEndTime"));
            } catch (ParseException | NullPointerException e) {
                eventStartTime = null;
                eventEndTime = null;
            }
        }
    }

    /** The content fragment's views exist once the activity has started. */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initializeControls();
    }

    public EmployeeLogEldMandateController getMandateController() {
        return (EmployeeLogEldMandateController) ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        loadContentFragment(new EldEventTeamDriverReassignFrag(), false);
    }

    @Override
    public void findContentFragment() {
        reassignFrag = (EldEventTeamDriverReassignFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** The co-driver is the other driver logged in on this device. */
    @Override
    public void loadControls() {
        LogSession current = SessionState.getInstance().getCurrentUser();
        coDriver = null;
        for (LogSession user : SessionState.getInstance().users) {
            if (user != current && user.driver != null) {
                coDriver = user;
            }
        }
        reassignFrag.setPeriod(eventStartTime == null ? "" : DateFormats.timeFormat.format(eventStartTime),
                eventEndTime == null ? "" : DateFormats.timeFormat.format(eventEndTime));
        String name = coDriver == null ? "" : coDriver.driver.name;
        mainHandler.post(new TeamDriverReassignRunnable(this, name));
        if (coDriver == null) {
            showMessage(this, getString(R.string.msg_reassign_nocodriver));
        }
        reassignFrag.reassignButton.setOnClickListener(new ReassignClickListener());
    }

    public void showMessage(BaseActivity activity, String message) {
        showMessageDialog(activity, message);
    }

    /** Runs the reassignment off the UI thread; the outcome is posted back. */
    public void startReassign() {
        if (inProgress || coDriver == null) {
            return;
        }
        inProgress = true;
        reassignFrag.reassignButton.setEnabled(false);
        final String comment = reassignFrag.getComment();
        final String coDriverId = coDriver.driver.employeeId;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                reassign(coDriverId, comment);
            }
        });
        executor.shutdown();
    }

    public void reassign(String coDriverId, String comment) {
        try {
            Date logDate = DateFormats.startOfDay(eventStartTime, SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone());
            if (!TeamDrivingController.checkTeamDriverReassignable(employeeLogKey, logDate, eventStartTime, eventEndTime)) {
                inProgress = false;
                runOnUiThread(new ActivityTaskRunnable(this, 1));
                mainHandler.post(new EnableRunnable());
                return;
            }
            Long key = getMandateController().reassignTeamDrivingEvent(eldEventKey, ON_DUTY_SUBTYPE, coDriverId, comment);
            if (key == null) {
                // Stored locally only: it goes to the office with the next submission.
                runOnUiThread(new DeferredActionRunnable(this, 2));
            }
            mainHandler.post(new TeamDriverReassignRunnable(this, ""));
        } catch (Exception e) {
            inProgress = false;
            runOnUiThread(new DeferredUiRunnable(this, 1));
            mainHandler.post(new EnableRunnable());
        }
    }

    /** The reassignment is made: back to the event edit with RESULT_OK. */
    public void onReassignFinished() {
        setResult(RESULT_OK);
        if (!isDialogShowing()) {
            finish();
        }
    }

    public final class ReassignClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startReassign();
        }
    }

    /** After a failure the driver may try again. */
    public final class EnableRunnable implements Runnable {
        @Override
        public void run() {
            reassignFrag.reassignButton.setEnabled(coDriver != null);
        }
    }
}
