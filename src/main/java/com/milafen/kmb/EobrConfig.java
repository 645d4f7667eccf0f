/*
 * Drives the ELD configuration screen. startSaveTask checks the entered number and runs SaveTask,
 * whose background saveData calls saveEobrNumber to configure the device through
 * EobrConfigController. onTaskFinished then passes the outcome to onConfigResult. A success is
 * routed to the next screen, chosen from the login, odometer and trip-info intent extras. A
 * failure is reported with a dialog handled by EobrDialogListener. hasError carries a failure
 * already reported from the background thread to onConfigResult, so only one error dialog appears.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.milafen.kmb.fragments.EobrConfigFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

import app.state.SessionState;
import app.logs.ProcessingException;
import callbacks.EobrConfigActions;
import callbacks.EobrConfigControllerMethods;
import app.eld.mandate.EobrConfigController;
import app.rules.BusType;
import app.rules.RulesetType;

public class EobrConfig extends BaseActivity implements EobrConfigActions, EobrConfigControllerMethods {

    /**
     * Found in findContentFragment. Its text field, spinner and eobrSerialNumber are read during
     * the background save.
     */
    public EobrConfigFrag configFragment;

    public static final int NO_VALUE = 0;
    /**
     * Set when a ProcessingException has already been reported, so onConfigResult skips the
     * generic error dialog. It is reset there after each failure.
     */
    public boolean hasError = false;
    /**
     * Read from the launching intent. During login the back key is swallowed, and routing leads to
     * SelectDutyStatus.
     */
    public boolean isLoginProcess = false;
    public boolean isOdometerChange = false;


    @Override
    public void initController() {
        controller = new EobrConfigController();
    }

    @Override
    public boolean saveEobrNumber() {
        boolean result = false;
        String tractorNumber;

        String eobrNumber = configFragment.eobrNumberText.getText().toString();

        if (configFragment.tractorNumberSpinner.getSelectedItem() != null) {
            tractorNumber = configFragment.tractorNumberSpinner.getSelectedItem().toString();
        } else {
            // With nothing selected in the spinner, the label of a BusType built from 10 is used
            // as the tractor number.
            tractorNumber = new BusType(10).getLabel();
        }

        // An empty number returns false without setting hasError, so onConfigResult shows the
        // generic configuration error.
        if (eobrNumber.length() > 0) {
            try {
                // Trimmed after the length check, so the number passed on and stored has no
                // surrounding spaces.
                eobrNumber = eobrNumber.trim();

                result = getController().configureEld(eobrNumber, tractorNumber);

                if (result) {
                    // save new eobr serial number if it is the users default
                    SharedPreferences settings = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE);
                    // The stored default is replaced only when it matches, ignoring case, the
                    // serial the fragment held before this change. A default that pointed at the
                    // old serial then points at the new number. commit writes synchronously here
                    // on the background thread.
                    String userDefaultEobr = settings.getString(getString(R.string.defaulteobr), "");
                    if (userDefaultEobr.equalsIgnoreCase(configFragment.eobrSerialNumber)) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(getString(R.string.defaulteobr), eobrNumber);
                        editor.commit();
                    }
                }

            } catch (ProcessingException ex) {
                hasError = true;
                // UI work must run on the main thread, so EobrConfigRunnable is posted there with
                // the exception, and hasError prevents a second dialog.
                runOnUiThread(new EobrConfigRunnable(this, ex));
            }
        }

        return result;
    }

    @Override
    public void onConfigResult(boolean result) {
        if (result) {
            // This screen is finished first; then at most one next screen is launched, depending
            // on the intent extras.
            finish();
            boolean isDriving = SessionState.getInstance().getCurrentUser().isDriving;
            boolean isSubmitted = SessionState.getInstance().getCurrentUser().isSubmitted;
            Intent intent = getIntent();
            boolean displayTripInfo = intent.getBooleanExtra(getResources().getString(R.string.extra_displaytripinfo), false);
            if (displayTripInfo) {
                Bundle bundle = new Bundle();
                bundle.putString(getResources().getString(R.string.extra_tripinfomsg), getResources().getString(R.string.extra_tripinfomsg));
                bundle.putBoolean(getString(R.string.extra_isloginprocess), isLoginProcess);
                RulesetType status = SessionState.getInstance().getCurrentUser().getCurrentStatus();
                boolean isLegalExemptEntry = SessionState.getInstance().getTripCache().isLongHaul;
                // A driver who is driving on an exempt status, or on a long-haul exempt status
                // with the trip cache marked long haul, goes to ExemptLogType; so does any
                // submitted driver. Otherwise only a login continues to SelectDutyStatus.
                boolean isDutyAccForYesterday = status.isExemptRuleset() || (status.isLongHaulExemptRuleset() && isLegalExemptEntry);
                if ((isDriving && isDutyAccForYesterday) || isSubmitted) {
                    launchActivity(ExemptLogType.class, Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
                } else {
                    if (isLoginProcess) {
                        launchActivity(SelectDutyStatus.class, Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
                    }
                }
            } else if (isLoginProcess) {
                launchActivity(SelectDutyStatus.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (isOdometerChange) {
                launchActivity(OdometerCalibration.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            if (!hasError) {
                String alertMsg = getString(R.string.msg_eobrconfigerr);
                // When the first spinner entry is selected, a hint about auto detection is
                // appended to the message.
                if (configFragment.tractorNumberSpinner.getSelectedItemPosition() == 0) {
                    alertMsg = alertMsg + "\n" + getString(R.string.msg_eobrconfigerr_autodetect);
                }
                showMessageDialog(this,
                        null,
                        alertMsg,
                        new EobrDialogListener(this));
            }
            hasError = false;
        }
    }

    @Override
    public void startSaveTask() {
        String configeobrnumber = getString(R.string.msg_eobrconfigtractornumber);
        boolean isValid = true;
        // An empty number field shows the tractor-number prompt instead of starting the save.
        if (configFragment.eobrNumberText.getText() == null || configFragment.eobrNumberText.getText().length() == 0) {
            showMessageDialog(this, configeobrnumber);
            isValid = false;
        }
        if (isValid) {
            taskHolder.saveTask = new SaveTask(this);
            taskHolder.saveTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);

        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
        Intent intent = getIntent();
        // The login flag falls back to its current value, false, when the extra is absent.
        isLoginProcess = intent.getBooleanExtra(getResources().getString(R.string.extra_isloginprocess), isLoginProcess);
        isOdometerChange = intent.getBooleanExtra(getResources().getString(R.string.extra_odometer_change), false);

    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // During login the back key is consumed, so the driver cannot leave configuration that
        // way.
        if (isLoginProcess && keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void findContentFragment() {
        super.findContentFragment();
        configFragment = (EobrConfigFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        prepareContentView();
        loadContentFragment(new EobrConfigFrag(), false);
    }

    @Override
    public EobrConfigController getController() {
        return (EobrConfigController) getBaseController();
    }

    @Override
    public void onConfirmed() {
        // A confirmation is treated as a successful configuration and routed like one.
        onConfigResult(true);
    }

    @Override
    public void saveConfig() {
        startSaveTask();
    }

    /** Run by the save task off the UI thread. */
    @Override
    public boolean saveData() {
        return saveEobrNumber();
    }

    @Override
    public void onTaskFinished(boolean success) {
        onConfigResult(success);
    }

    /** Shows why configuring the ELD failed; the dialog's button decides where the driver goes. */
    public void handleConnectionError(ProcessingException ex) {
        showMessageDialog(this, null, ex.getMessage(), new EobrDialogListener(this));
    }
}
