package com.milafen.kmb.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milafen.kmb.fragments.LeftNavImgFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import actions.BaseFragmentActions;

/**
 * Base of the app's screens. A screen goes through these steps:
 * onCreate → {@link #initController()} → (the screen starts a {@link LoadDataTask}) →
 * {@link #loadData()} off the UI thread → {@link #setupOffDutyScreenWithState(Bundle)} /
 * {@link #setupOffDutyScreen()} → {@link #initializeControls()}, which adds the content fragment
 * ({@link #initContent(Bundle)}), finds the fragment references ({@link #findContentFragment()})
 * and fills the views ({@link #loadControls()}). The references are also found as soon as a content
 * fragment has its views, before the fragment's callbacks into the screen (ContentFragmentFinder).
 * The action bar shows the comma-joined labels of {@link #getActionItems()}; item i is reported to
 * {@link #onActionItemSelected(int)} with the id i.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseFragmentActions {
    public static final String TAG = "BaseActivity";

    /** Night mode of the clock screens, shared by every screen. */
    public static boolean nightMode = false;

    /** The screen in front (resumed), or null. */
    public static WeakReference<BaseActivity> currentActivity = new WeakReference<>(null);

    /** The controller, model or presenter of the screen; set by {@link #initController()}. */
    public Object controller;

    /** Background tasks of the screen; the same holder is kept across a configuration change. */
    public BaseActivityTaskHolder taskHolder;

    /** State handed to onCreate, kept until the content is set up. */
    public Bundle savedState;

    /** Dialogs shown through this activity and not dismissed yet. */
    public static final ArrayList<TrackedDialog> openDialogs = new ArrayList<>();
    public static DialogInterface activeDialog;

    public boolean isRunning;

    /** Shared between screens: the last main screen opened, and data one screen leaves for the next. */
    public static String lastActivityUri;
    public static Object sharedData;
    public static Object sharedState;

    /** Set before onCreate to keep the screen on while this activity shows. */
    public boolean keepScreenOn;
    /** Window brightness (0..1; -1 follows the system), applied by updateWindowBrightness. */
    public float screenBrightness = -1f;
    public boolean brightnessChanged;

    // ---------------------------------------------------------------- life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained instanceof BaseActivityTaskHolder) {
            taskHolder = (BaseActivityTaskHolder) retained;
        } else {
            taskHolder = new BaseActivityTaskHolder();
        }
        taskHolder.activity = this;
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new ContentFragmentFinder(), false);
        initController();
    }

    /**
     * Finds the screen's fragment references once its content fragment has its views and before
     * the fragment's onActivityCreated, which calls back into the screen.
     */
    public final class ContentFragmentFinder extends FragmentManager.FragmentLifecycleCallbacks {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, android.view.View view, Bundle savedInstanceState) {
            if (fragment.getId() == R.id.content_fragment) {
                findContentFragment();
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return taskHolder;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        currentActivity = new WeakReference<>(this);
        app.state.SessionState.getInstance().activityRef = new WeakReference<>(this);
        if (brightnessChanged) {
            updateWindowBrightness();
        }
        setupActionBar();
    }

    /** Shows the screen's title in the action bar. */
    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = getActionBarTitle();
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public void updateWindowBrightness() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = screenBrightness;
        getWindow().setAttributes(attributes);
        brightnessChanged = false;
    }

    /** Whether the screen offers its menu (the options and the shortcuts to other screens). */
    public boolean isMenuEnabled() {
        return true;
    }

    @Override
    public void onPause() {
        isRunning = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        dismissOpenDialogs();
        if (currentActivity != null && currentActivity.get() == this) {
            currentActivity = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    /** Creates the controller of the screen and stores it in {@link #controller}. */
    public void initController() {
    }

    public Object getBaseController() {
        return controller;
    }

    public Object getController() {
        return getBaseController();
    }

    /** Runs off the UI thread, in {@link LoadDataTask}. */
    public void loadData() {
    }

    /** Called on the UI thread once {@link LoadDataTask} has loaded the data. */
    public void setupOffDutyScreen() {
        initializeControls();
    }

    public void setupOffDutyScreenWithState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }
        initializeControls();
    }

    /**
     * Adds the content fragment unless one was restored with the saved state, then finds the
     * fragment references and fills the views.
     */
    public void initializeControls() {
        FragmentManager fm = getSupportFragmentManager();
        if (savedState == null || fm.findFragmentById(R.id.content_fragment) == null) {
            initContent(savedState);
        }
        if (!fm.isStateSaved()) {
            fm.executePendingTransactions();
        }
        findContentFragment();
        loadControls();
        savedState = null;
        invalidateOptionsMenu();
    }

    /** Adds the content fragment(s) of the screen. */
    public void initContent(Bundle savedInstanceState) {
    }

    /** Finds the references to the fragments that the layout or a restore holds. */
    public void findContentFragment() {
    }

    /** Fills the views once the data is loaded and the fragments are in place. */
    public void loadControls() {
    }

    /** Saves the screen's data, off the UI thread (SaveTask). */
    public boolean saveData() {
        return false;
    }

    /** A background task of the screen finished. */
    public void onTaskFinished(boolean success) {
    }

    public void onTaskResult(Object result) {
        onTaskFinished(Boolean.TRUE.equals(result));
    }

    /** A dialog of the screen was answered. */
    public void onDialogResult(boolean result) {
    }

    public void onDialogResult(int result) {
    }

    /** Whether the screen follows the night mode of the clocks. */
    public boolean supportsNightMode() {
        return false;
    }

    /** Leaves the screen back to the one it was opened from. */
    public void returnToPrevious() {
        finish();
    }

    /** Leaves the screen after a logout or an exit request. */
    public void logout(boolean isExit) {
        finish();
    }

    // ---------------------------------------------------------------- BaseFragmentActions

    @Override
    public void refresh() {
    }

    @Override
    public void navigateTo(Class<?> activityClass, Bundle extras) {
        launchActivity(activityClass, 0, extras);
    }

    // ---------------------------------------------------------------- navigation

    public void launchActivity(Class<?> activityClass) {
        launchActivity(activityClass, 0, null);
    }

    public void launchActivity(Class<?> activityClass, int flags) {
        launchActivity(activityClass, flags, null);
    }

    public void launchActivity(Class<?> activityClass, Bundle extras) {
        launchActivity(activityClass, 0, extras);
    }

    public void launchActivity(Class<?> activityClass, int flags, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        if (flags != 0) {
            intent.setFlags(flags);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** True when the screen in front is of the given class. */
    public static boolean isActivityOnTop(Class<?> activityClass) {
        BaseActivity top = currentActivity == null ? null : currentActivity.get();
        return top != null && top.isRunning && activityClass.isInstance(top);
    }

    /** Screens that go back to RodsEntry when they are left (those of the logged-in session). */
    public static boolean returnsToRodsEntry(Class<?> activityClass) {
        String name = activityClass.getSimpleName();
        return !name.equals("Login") && !name.equals("SplashScreen") && !name.equals("Logout")
                && !name.equals("RodsEntry");
    }

    // ---------------------------------------------------------------- content fragments

    /** Makes the content area ready for a new fragment. */
    public void prepareContentView() {
    }

    public void loadContentFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, R.id.content_fragment, addToBackStack);
    }

    public void replaceFragment(Fragment fragment, int containerId) {
        replaceFragment(fragment, containerId, false);
    }

    public void replaceFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        if (fm.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /** Takes the fragment out of its container and hides the container. */
    public void removeFragment(Fragment fragment, int containerId) {
        FragmentManager fm = getSupportFragmentManager();
        if (fragment != null) {
            FragmentTransaction transaction = fm.beginTransaction().remove(fragment);
            if (fm.isStateSaved()) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
        android.view.View container = findViewById(containerId);
        if (container != null) {
            container.setVisibility(android.view.View.GONE);
        }
    }

    // ---------------------------------------------------------------- action items

    /** Comma-joined labels of the action-bar items, or null for none. */
    public String getActionItems() {
        return null;
    }

    /** Comma-joined labels of the icon items (left navigation), or null for none. */
    public String getActionItemsIconText() {
        return null;
    }

    public String getActionBarTitle() {
        return null;
    }

    public String getDoneButtonText() {
        return getString(R.string.btndone);
    }

    public void onActionItemSelected(int itemId) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        populateOptionsMenu(menu);
        return true;
    }

    /**
     * The "Menu" submenu (screens adjust it by that title): the labels of {@link #getActionItems()}
     * as items 0..n-1, then the system menu (its item id is its title's string id).
     */
    public void populateOptionsMenu(Menu menu) {
        Menu group = menu.addSubMenu(Menu.NONE, R.string.menu, Menu.NONE, getString(R.string.menu));
        String items = getActionItems();
        if (items != null && items.length() > 0) {
            String[] labels = items.split(",");
            for (int i = 0; i < labels.length; i++) {
                addMenuItem(group, labels[i].trim(), i, i);
            }
        }
        addMenuItem(group, getString(R.string.mnu_sysmenu), R.string.mnu_sysmenu, 99);
    }

    public static MenuItem addMenuItem(Menu menu, String label, int id, int order) {
        MenuItem item = menu.add(Menu.NONE, id, order, label);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return item;
    }

    /** The left navigation (icons with labels) of the screens that have one. */
    public LeftNavImgFrag leftNavFrag;

    /** Shows the icon labels (else the action items) in the left navigation. */
    public void updateLeftNav() {
        if (leftNavFrag != null) {
            leftNavFrag.setItems(getActionItemsIconText() != null ? getActionItemsIconText() : getActionItems());
        }
    }

    public void refreshActionItems() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.hasSubMenu()) {
            return super.onOptionsItemSelected(item);
        }
        if (handleMenuItemSelected(item, getController())) {
            return true;
        }
        onActionItemSelected(item.getItemId());
        return true;
    }

    /**
     * Handles the items that every screen shares: the home button and the system menu item open
     * the system menu (its top level). Returns true when the item was one of them.
     */
    public boolean handleMenuItemSelected(MenuItem item, Object controller) {
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.string.mnu_sysmenu) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this, "com.milafen.kmb.SystemMenu"));
            intent.putExtra(getString(R.string.title), getString(R.string.mnu_sysmenu));
            intent.putExtra(getString(R.string.menu), R.string.mnu_sysmenu);
            startActivity(intent);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- orientation

    /** Keeps the current orientation while a task runs; SCREEN_ORIENTATION_USER releases it. */
    public void lockScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int orientation;
        if (portrait) {
            orientation = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_90
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            orientation = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        setRequestedOrientation(orientation);
    }

    // ---------------------------------------------------------------- dialogs

    public static String textOf(Context context, Object text) {
        if (text instanceof Integer) {
            // 0 is no string at all (no title)
            return (Integer) text == 0 ? null : context.getString((Integer) text);
        }
        return text == null ? null : text.toString();
    }

    /** Shows the dialog and keeps it in openDialogs, under the title given, until dismissed. */
    public AlertDialog showTrackedDialog(String title, AlertDialog dialog) {
        if (isFinishing()) {
            return dialog;
        }
        dialog.setOwnerActivity(this);
        openDialogs.add(new TrackedDialog(title, dialog));
        activeDialog = dialog;
        dialog.setOnDismissListener(this::untrackDialog);
        dialog.show();
        return dialog;
    }

    public void untrackDialog(DialogInterface dialog) {
        for (int i = openDialogs.size() - 1; i >= 0; i--) {
            if (openDialogs.get(i).dialog == dialog) {
                openDialogs.remove(i);
            }
        }
        if (activeDialog == dialog) {
            activeDialog = null;
        }
    }

    /** Dismisses the dialogs that this activity shows. */
    public void dismissOpenDialogs() {
        for (TrackedDialog tracked : new ArrayList<>(openDialogs)) {
            if (tracked.dialog.getOwnerActivity() == this) {
                tracked.dialog.dismiss();
                untrackDialog(tracked.dialog);
            }
        }
    }

    public boolean isDialogShowing() {
        return activeDialog != null;
    }

    /** A dialog known by this title (or message) is showing. */
    public boolean isDialogShowing(String title) {
        for (TrackedDialog tracked : openDialogs) {
            if (title != null && title.equals(tracked.title) && tracked.dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Shows the built dialog, known by its message. */
    public AlertDialog showDialog(AlertDialog.Builder builder, String message) {
        return showTrackedDialog(message, builder.create());
    }

    /** A message with one OK button; title may be a String, a string id or null. */
    public AlertDialog showMessageDialog(Context context, Object title, String message,
                                         DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String titleText = textOf(context, title);
        if (titleText != null) {
            builder.setTitle(titleText);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok,
                okListener != null ? okListener : new BaseDialogClickListener());
        return showDialog(builder, message);
    }

    public AlertDialog showMessageDialog(Context context, Object title, String message) {
        return showMessageDialog(context, title, message, null);
    }

    public AlertDialog showMessageDialog(Context context, String message) {
        return showMessageDialog(context, null, message, null);
    }

    public AlertDialog showMessageDialog(String message) {
        return showMessageDialog(this, null, message, null);
    }

    /** A question with a yes button (R.string.btnyes) and a no button (R.string.btnno). */
    public AlertDialog showConfirmDialog(Context context, Object title, String message,
                                         DialogInterface.OnClickListener yesListener) {
        return showConfirmDialog(context, title, message, R.string.btnyes, yesListener, R.string.btnno,
                new BaseDialogClickListener());
    }

    public AlertDialog showConfirmDialog(Context context, String message,
                                         DialogInterface.OnClickListener yesListener,
                                         DialogInterface.OnClickListener noListener) {
        return showConfirmDialog(context, null, message, R.string.btnyes, yesListener, R.string.btnno, noListener);
    }

    /** Button labels (yes, no) and the title may be Strings or string ids. */
    public AlertDialog showConfirmDialog(Context context, Object title, String message,
                                         Object yesText, DialogInterface.OnClickListener yesListener,
                                         Object noText, DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String titleText = textOf(context, title);
        if (titleText != null) {
            builder.setTitle(titleText);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(textOf(context, yesText), yesListener);
        if (noText != null) {
            builder.setNegativeButton(textOf(context, noText), noListener);
        }
        return showDialog(builder, message);
    }

    /** Same dialog, the listeners given before their labels. */
    public AlertDialog showConfirmDialog(Context context, Object title, String message,
                                         DialogInterface.OnClickListener yesListener, Object yesText,
                                         DialogInterface.OnClickListener noListener, Object noText) {
        return showConfirmDialog(context, title, message, yesText, yesListener, noText, noListener);
    }

    public AlertDialog showConfirmDialog(int title, int message, int yesText,
                                         DialogInterface.OnClickListener yesListener,
                                         int noText, DialogInterface.OnClickListener noListener) {
        return showConfirmDialog(this, title, getString(message), yesText, yesListener, noText, noListener);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** Logs an exception of the screen and tells the user. */
    public void handleException(Exception e) {
        Log.e(TAG, getClass().getSimpleName(), e);
        showMessageDialog(this, null, e.getMessage() != null ? e.getMessage() : e.toString(), null);
    }

    // ---------------------------------------------------------------- progress

    public ProgressDialog showProgressDialog() {
        return showProgressDialog(this, getString(R.string.lblloading));
    }

    public ProgressDialog showProgressDialog(String message) {
        return showProgressDialog(this, message);
    }

    public static ProgressDialog showProgressDialog(Activity activity, String message) {
        if (activity.isFinishing()) {
            return null;
        }
        return ProgressDialog.show(activity, "", message, true, false);
    }

    /**
     * Dismisses a progress dialog of a task; a dialog whose window is gone (the activity was
     * destroyed meanwhile) is only logged.
     */
    public static void dismissProgressDialog(Context context, Class<?> taskClass, ProgressDialog dialog) {
        dismissProgressDialog(taskClass, dialog, context == null ? null : context.getClass().getSimpleName());
    }

    public static void dismissProgressDialog(Class<?> taskClass, ProgressDialog dialog, String activityName) {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, taskClass.getSimpleName() + " in " + activityName + ": progress dialog no longer attached", e);
        }
    }

    // ---------------------------------------------------------------- time picker

    /** Lets the user pick a time; the button shows it (DateFormats.timeFormat). */
    public void showTimePicker(Button timeButton) {
        Calendar calendar = Calendar.getInstance();
        if (timeButton.getTag() instanceof Calendar) {
            calendar = (Calendar) timeButton.getTag();
        }
        final Calendar selected = calendar;
        new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selected.set(Calendar.MINUTE, minute);
            onTimeSelected(timeButton, selected);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    /** A date was picked for the button (DatePickerDialogFrag). */
    public void onDateSelected(Button dateButton, Calendar date) {
        dateButton.setTag(date);
        dateButton.setText(DateFormats.dateFormat.format(date.getTime()));
    }

    /** A time was picked for the button; its tag keeps what the screen put there (the text shown before). */
    public void onTimeSelected(Button timeButton, Calendar time) {
        timeButton.setText(DateFormats.timeFormat.format(time.getTime()));
    }

    // ---------------------------------------------------------------- inner classes

    /** Base of the dialog button listeners: forgets the dialog and dismisses it. */
    public class BaseDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            untrackDialog(dialog);
            dialog.dismiss();
        }
    }

    /**
     * Logs the driver off and submits the logs (Logout, CertifyLogs, the exit dialog): certifies the
     * given log dates (a certification event each, as CertifyLogs does), records the logoff duty
     * status (LoginController.logOut), submits the driver's logs, then takes the driver off the
     * logged-in list (the next user becomes current). The result is shown in a dialog whose button
     * hands over to onTaskFinished(true).
     */
    public class SubmitLogsTask extends AsyncTask<Void, Void, Boolean> {
        public final BaseActivity activity = BaseActivity.this;
        public final boolean fromCertify;
        public final String offDutyKind;
        public final List<java.util.Date> datesToCertify;
        public final java.util.Date logoffDate;
        public final int selectedDutyStatus;
        public final String location;
        public ProgressDialog progressDialog;

        public SubmitLogsTask(boolean fromCertify, String offDutyKind, List<java.util.Date> datesToCertify,
                              java.util.Date logoffDate, int selectedDutyStatus, String location) {
            this.fromCertify = fromCertify;
            this.offDutyKind = offDutyKind;
            this.datesToCertify = datesToCertify;
            this.logoffDate = logoffDate;
            this.selectedDutyStatus = selectedDutyStatus;
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = showProgressDialog(activity, activity.getString(R.string.submissionlisttitle));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            app.logs.LogSession user = app.state.SessionState.getInstance().getCurrentUser();
            if (datesToCertify != null) {
                app.datastore.EmployeeLogService service = ((app.logs.CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
                for (java.util.Date date : datesToCertify) {
                    com.milafen.kmbapi.proxydata.EmployeeLog log = app.data.compliance.EmployeeLogFacade.getDefaultInstance().findLogByDate(date);
                    if (log != null) {
                        service.createCertificationEvent(log);
                        service.saveLog(log);
                    }
                }
            }
            app.eld.mandate.LoginController loginController = new app.eld.mandate.LoginController();
            loginController.logOut(offDutyKind, logoffDate, selectedDutyStatus, location);
            ((app.logs.CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession().clearAll(); // the ELD logout event
            boolean submitted = true;
            for (Object item : app.submission.SubmissionTaskFactory.createEmployeeLogSubmissionTasks(user, false, false)) {
                com.milafen.kmbapi.SubmissionJobManager.ISubmissionTask task = (com.milafen.kmbapi.SubmissionJobManager.ISubmissionTask) item;
                task.execute();
                if (task.getStatus() != app.submission.SubmissionStatus.SUCCESSFUL) {
                    submitted = false;
                }
            }
            // takes the driver off the logged-in list and switches to the next user
            new com.milafen.kmb.StartupRunnable(loginController, 4).run();
            return submitted;
        }

        @Override
        protected void onPostExecute(Boolean submitted) {
            dismissProgressDialog(activity, SubmitLogsTask.class, progressDialog);
            if (activity.isFinishing()) {
                return;
            }
            if (submitted) {
                showMessageDialog(activity, R.string.lblsubmitlogstitle, activity.getString(R.string.msg_success_logs_submitted),
                        new ConfirmClickListener(this));
            } else {
                showMessageDialog(activity, R.string.lblsubmitlogstitle, activity.getString(R.string.msg_logs_not_submitted),
                        new RetryClickListener(this));
            }
        }
    }

    /** ELD mode: the driver's hours are recorded by the ELD (the special driving labels apply). */
    public static boolean isEldUtilityMode() {
        return app.state.SessionState.isEldMandateActive();
    }

    /**
     * Asks the driver whether the driving goes on: the duty status screen in its continue-driving
     * form. The question is dropped after a minute without an answer (ContinueDrivingRunnable) and
     * the driver goes on duty.
     */
    public void showContinueInDrivingDialog() {
        app.state.SessionState.getInstance().dialogShowing = true;
        app.state.SessionState.getInstance().drivingPrompt.pending = true;
        java.util.Date asked = ((app.timesync.DeviceTimeKeeper) app.timesync.DeviceTimeKeeper.getInstance()).currentDate();
        Bundle extras = new Bundle();
        extras.putBoolean(getString(R.string.is_continue_driving_dialog), true);
        launchActivity(com.milafen.kmb.RodsNewStatus.class, extras);
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        handler.postDelayed(new com.milafen.kmb.ContinueDrivingRunnable(this, 2), 60000L);
        // unanswered (RodsNewStatus clears pending on an answer): on duty from the question's time
        handler.postDelayed(() -> {
            if (app.state.SessionState.getInstance().drivingPrompt.pending) {
                app.state.SessionState.getInstance().drivingPrompt.pending = false;
                new com.milafen.kmb.ContinueDrivingDialog.DrivingDateSaveTask().execute(asked);
            }
        }, 60000L);
    }

    /** The screen's background tasks, kept across a configuration change. */
    public static class BaseActivityTaskHolder {
        public BaseActivity activity;
        public Object result;
        public LoadDataTask loadDataTask;
        public SaveTask saveTask;
        public AsyncTask<?, ?, ?> fetchLocalDataTask;
        public AsyncTask<?, ?, ?> saveLocalDataTask;
    }

    /**
     * Hands a pending duty event (an exemption mode's status change) to the screen on top: the task
     * holder's result is delivered there through onTaskResult. Null when no screen is showing.
     */
    public static class PendingEventHandler {
        public BaseActivityTaskHolder createTask(app.rules.DutyType dutyType, Object event, Object location,
                                                 Object previousLog) {
            BaseActivity top = currentActivity == null ? null : currentActivity.get();
            if (top == null) {
                return null;
            }
            BaseActivityTaskHolder holder = new BaseActivityTaskHolder();
            holder.activity = top;
            holder.result = new Object[]{dutyType, event, location, previousLog};
            return holder;
        }
    }

    /** A short message that outlives the screen (a toast). */
    public void showMessage(String message) {
        showToast(message);
    }

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Index of the left nav item shown as selected (-1: none); highlightNavItem marks it. */
    public int selectedNavItem = -1;

    /** Marks the left nav item at index as the selected one. */
    public void highlightNavItem(int index) {
        selectedNavItem = index;
        if (leftNavFrag != null && leftNavFrag.navList != null) {
            leftNavFrag.navList.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);
            leftNavFrag.navList.setItemChecked(index, true);
        }
    }

    /** The screen offers Home (back to the duty screen) from its action bar. */
    public boolean homeEnabled;

    /** The confirm button of a screen's generic question (ConfirmDialogListener): a positive answer. */
    public void handleDialogConfirm() {
        onDialogResult(true);
    }

    /** A message of the driver was dismissed: the screen shows its messages again. */
    public void refreshMessages() {
        refresh();
    }

    /** The screen shows the left navigation (tablet layout). */
    public boolean leftNavEnabled;
}
