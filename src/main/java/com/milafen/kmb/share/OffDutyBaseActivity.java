/*
 * Shares the off-duty panel logic across activities. It puts a ShowOffDutyFrag into the
 * offduty_fragment container and works out off the UI thread whether an off-duty break window is
 * open. It then shows or hides the container to match. The condition is true only when a user is
 * signed in and the duty engine returns a break window marked valid. While the condition holds, a
 * Handler repeats the check every minute, and once it lapses the Handler is dropped. A
 * session-wide hidden flag and the per-activity offDutyDisabled field each keep the panel hidden
 * whatever the condition says.
 */
package com.milafen.kmb.share;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milafen.kmb.fragments.ShowOffDutyFrag;
import com.milafen.kmbui.R;

import java.lang.ref.WeakReference;

import callbacks.OffDutyHost;
import solretix.LogEvent;
import app.eld.mandate.DutyCalcEngine;
import app.state.SessionState;
import app.timesync.ExpiringValue;

/**
 * OffDutyBaseActivity contains all the common logic for showing/hiding the
 * off-duty fragment so that multiple activities may share this logic.
 */
public abstract class OffDutyBaseActivity extends BaseActivity implements
        OffDutyHost {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * When true, the panel stays hidden even if the condition holds; both OffDutyCheckTask and
     * refreshOffDuty check it.
     */
    public boolean offDutyDisabled;
    /**
     * Replaced by a new instance each time addOffDutyFragment runs, so update tasks started later
     * target the most recent fragment.
     */
    public ShowOffDutyFrag offDutyFragment;

    @Override
    public void findOffDutyFragment() {
        View offDutyWrapper = findViewById(R.id.offduty_fragment);
        if (offDutyWrapper != null) {
            // Grab a handle to the fragment if it's been instantiated in our layout XML
            Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.offduty_fragment);
            // Only adopts a fragment already attached to the container; if none is found the field
            // keeps its previous value.
            if (existingFragment != null)
                offDutyFragment = (ShowOffDutyFrag) existingFragment;
        }
    }

    @Override
    public void setupOffDutyScreen() {

        initializeControls();
        // The fragment is added before the check starts, so startOffDutyTask has a fragment to
        // update when the result arrives.
        this.addOffDutyFragment();
        new OffDutyCheckTask(this).execute(offDutyCondition);
    }

    @Override
    public void setupOffDutyScreenWithState(Bundle savedInstanceState) {
        initializeControls();
        this.addOffDutyFragment();
        new OffDutyCheckTask(this).execute(offDutyCondition);
    }

    /**
     * Runs the condition's getValue in the background, since loading it builds a DutyCalcEngine
     * and queries it, then applies the result on the UI thread.
     */
    public static final class OffDutyCheckTask extends AsyncTask<ExpiringValue<Boolean>, Void, Boolean> {
        /**
         * Weak so a task that outlives its activity does not keep it in memory; onPostExecute does
         * nothing once the reference is cleared or the activity is destroyed.
         */
        public final WeakReference<OffDutyBaseActivity> activityRef;

        public OffDutyCheckTask(OffDutyBaseActivity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public final Boolean doInBackground(ExpiringValue<Boolean>... params) {
            return params[0].getValue();
        }

        @Override
        public final void onPostExecute(Boolean val) {
            OffDutyBaseActivity context = this.activityRef.get();
            if (context != null && !context.isDestroyed()) {
                // The panel is shown only when all three hold: the condition is true, the
                // session-wide hidden flag is unset and this activity is not disabled.
                if (val && !SessionState.getInstance().offDutyHidden && !context.offDutyDisabled) {
                    startOffDutyTask(context);
                    // show the off-duty fragment
                    FrameLayout container = (FrameLayout) context.findViewById(R.id.offduty_fragment);
                    if (container != null) container.setVisibility(View.VISIBLE);
                } else {
                    FrameLayout container = (FrameLayout) context.findViewById(R.id.offduty_fragment);
                    if (container != null) container.setVisibility(View.GONE);

                }

                // Runs after either branch, so periodic refreshing starts or stops to match the
                // condition.
                context.scheduleRefresh();
            }
        }
    }

    public static void startOffDutyTask(OffDutyBaseActivity activity) {
        // Start the fragment's update task
        new ShowOffDutyFrag.OffDutyTimeTask(activity.offDutyFragment).execute();

    }

    public Handler handler;
    /**
     * Re-posts itself every minute, and removeCallbacks first keeps a single pending copy; when
     * refreshOffDuty's scheduleRefresh clears handler, the null check ends the loop.
     */
    public final Runnable periodicCheck = new Runnable() {
        @Override
        public final void run() {
            refreshOffDuty(OffDutyBaseActivity.this);
            if (handler != null) {
                handler.removeCallbacks(periodicCheck);
                handler.postDelayed(periodicCheck, 60000L); // 60000 milliseconds = 1 minute
            }
        }
    };

    /**
     * Acts only on a change of state: with no handler and the condition true it starts checks half
     * a second later, and with a handler and the condition false it cancels them. In the other
     * cases it leaves the minute loop alone.
     */
    public final void scheduleRefresh() {
        if (handler == null && offDutyCondition.getValue()) {
            handler = new Handler();
            handler.removeCallbacks(periodicCheck);
            handler.postDelayed(periodicCheck, 500L); // 500 milliseconds
        } else if (handler != null && !offDutyCondition.getValue()) {
            handler.removeCallbacks(periodicCheck);
            handler = null;
        }
    }

    @Override
    public final void refreshOffDutyStatus() {
        // Update the fragment fields on-demand
        new ShowOffDutyFrag.OffDutyTimeTask(offDutyFragment).execute();
    }

    public final ExpiringValue<Boolean> offDutyCondition = new ExpiringValue<Boolean>() {
        @Override
        public final Boolean loadValue() {
            // Returns false without asking the engine when no user is signed in; otherwise true
            // only for a break window that exists and is flagged valid.
            OffDutyBaseActivity activity = OffDutyBaseActivity.this;
            if (SessionState.getInstance().getCurrentUser() == null)
                return false;

            DutyCalcEngine calcEngine = new DutyCalcEngine();
            LogEvent e = calcEngine.getOffDutyBreakWindow();
            return e != null && e.isValid;
        }
    };

    /**
     * Applies the same visibility rule as OffDutyCheckTask, but reads the condition on the calling
     * thread and routes the view changes through runOnUiThread.
     */
    public static void refreshOffDuty(OffDutyBaseActivity context) {

        if (context.offDutyCondition.getValue() && !SessionState.getInstance().offDutyHidden && !context.offDutyDisabled) {
            startOffDutyTask(context);
            context.runOnUiThread(() -> {

                // Show the Off Duty Fragment container
                View container = context.findViewById(R.id.offduty_fragment);
                if (container != null)
                    container.setVisibility(View.VISIBLE);
            });
        } else {
            context.runOnUiThread(() -> {

                // Hide the Off Duty Fragment container
                View container = context.findViewById(R.id.offduty_fragment);
                if (container != null)
                    container.setVisibility(View.GONE);

            });
        }
        context.scheduleRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels pending checks so the runnable, which refers to this activity, does not fire
        // after destruction.
        if (handler != null) {
            handler.removeCallbacks(periodicCheck);
        }
    }

    /**
     * OnPostResume is called when the activity has finished any state restore and we can safely add a fragment to the view
     */
    @Override
    public final void onPostResume() {
        // Puts a fresh fragment in the container on every resume, replacing whatever it held.
        this.addOffDutyFragment();
        super.onPostResume();
    }


    public final void addOffDutyFragment() {
        // Check to see if our layout container exists in this activity.
        // If so, place the Fragment in it.
        if (findViewById(R.id.offduty_fragment) != null) {
            offDutyFragment = new ShowOffDutyFrag();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.offduty_fragment, offDutyFragment, null);
            // Once state is saved, a plain commit throws IllegalStateException, so the transaction
            // is committed allowing state loss instead.
            if (getSupportFragmentManager().isStateSaved()) {
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public final void hideOffDutyFragment() {
        // Set off-duty flag 
        setOffDutyFlag(true);
        FrameLayout container = (FrameLayout) this.findViewById(R.id.offduty_fragment);
        if (container != null)
            container.setVisibility(View.GONE);
    }

    public static void setOffDutyFlag(boolean value) {
        SessionState.getInstance().offDutyHidden = value;
    }



    /** The view mode (ActionItemHelper.ViewMode value) the clocks or hours screen shows now. */
    public int currentMode;

    /** The two-section layout shows both its sections. */
    public boolean sectionsVisible;

    /** Ask for the password as soon as a protected duty screen opens (turned off once a save went through). */
    public static boolean requestPasswordImmediate;

    public static void setRequestPasswordImmediate(boolean value) {
        requestPasswordImmediate = value;
    }
}
