/*
 * Password-change screen for the current driver. onCreate works out from the launch extras which
 * activity should follow and starts LoadDataTask. initContent then loads ChangePasswordFrag, and
 * findContentFragment caches it. validateAndChange checks the three fields and runs
 * PasswordChangeTask in the background. Success, or a failure when the session marks the change
 * optional, leads to returnToWorkflow, which finishes and starts the chosen next intent.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import app.eld.mandate.LoginController;
import app.rules.RulesetType;
import app.state.SessionState;

import com.milafen.kmb.fragments.ChangePasswordFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinUsbService;
import com.milafen.kmbui.R;

import actions.ChangePasswordFragActions;
import actions.ChangePasswordFragControlActions;

public class ChangePassword extends BaseActivity implements ChangePasswordFragActions, ChangePasswordFragControlActions {
    /**
     * Set in findContentFragment. The fragment's text fields are looked up on first use and cached
     * on the fragment itself.
     */
    public ChangePasswordFrag changePasswordFrag;
    /**
     * Stays null without an extra_nextActivity extra; returnToWorkflow then only finishes, and the
     * back key behaves normally.
     */
    public Intent nextIntent;
    /**
     * Cleared at the start of each validation; holds the message of the first failed check.
     */
    public String errorMessage = "";
    public static final int initialValue = 0;

    @Override
    public final void initController() {
        // validateAndChange and PasswordChangeTask cast getController() to LoginController,
        // relying on this assignment.
        this.controller = new LoginController();
    }

    @Override
    public final void returnToWorkflow() {
        finish();
        if (this.nextIntent != null)
            startActivity(this.nextIntent);
    }

    /**
     * The checks run in order, and the first failure wins: old value mismatch, new equals old
     * ignoring case, new empty, confirmation empty, confirmation differs ignoring case. Example:
     * old "abc" and new "ABC" fails as "must be different". With an empty stored old value and an
     * empty new one, the "must be different" message also appears before "enter new password".
     */
    @Override
    public final void validateAndChange() {
        // Grab the password values from the fields
        ChangePasswordFrag frag = changePasswordFrag;
        if (frag.tvOldPassword == null) frag.tvOldPassword = frag.getView().findViewById(R.id.tvOldPassword);
        String oldPw = frag.tvOldPassword.getText().toString();
        if (frag.tvNewPassword == null) frag.tvNewPassword = frag.getView().findViewById(R.id.tvNewPassword);
        String newPw = frag.tvNewPassword.getText().toString();
        if (frag.tvConfirmPassword == null) frag.tvConfirmPassword = frag.getView().findViewById(R.id.tvConfirmPassword);
        String confirmPw = frag.tvConfirmPassword.getText().toString();

        boolean validationSuccessful = true;
        this.errorMessage = "";

        // Validate the passwords

        if (!((LoginController) getController()).getCurrentUser().driver.passwordHash.equals(oldPw)) {
            this.errorMessage = getResources().getString(R.string.msgoldpasswordnotcorrect);
            validationSuccessful = false;
        } else if (oldPw.equalsIgnoreCase(newPw)) {
            this.errorMessage = getResources().getString(R.string.msgnewpasswordmustbedifferent);
            validationSuccessful = false;
        } else if (newPw.length() == 0) {
            this.errorMessage = getResources().getString(R.string.msgenternewpassword);
            validationSuccessful = false;
        } else if (confirmPw.length() == 0) {
            this.errorMessage = getResources().getString(R.string.msgenterpasswordconfirmation);
            validationSuccessful = false;
        } else if (!newPw.equalsIgnoreCase(confirmPw)) {
            this.errorMessage = getResources().getString(R.string.msgconfirmationpassworddoesnotmatch);
            validationSuccessful = false;
        }

        // Start the change password task if we have valid passwords, otherwise alert user
        if (validationSuccessful)
            new PasswordChangeTask().execute();
        else if (this.errorMessage.length() > 0)
            showMessageDialog(this, this.errorMessage);
    }

    /**
     * Locks orientation and shows a progress dialog, performs the local update in the background,
     * then restores user orientation. A failure keeps the driver on this screen unless the session
     * marks the change optional.
     */
    public final class PasswordChangeTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressDialog progressDialog;

        @Override
        public final void onPreExecute() {
            lockScreenOrientation();
            progressDialog = showProgressDialog(getString(R.string.msgsaving));
        }

        @Override
        public final Boolean doInBackground(Void... arg0) {

            boolean blnSuccess = false;
            try {
                LoginController login = ((LoginController) getController());
                ChangePasswordFrag frag = changePasswordFrag;
                if (frag.tvNewPassword == null)
                    frag.tvNewPassword = frag.getView().findViewById(R.id.tvNewPassword);
                // The new value is read from the field again rather than reusing the string that
                // was validated.
                blnSuccess = login.updateLocalPassword(frag.tvNewPassword.getText().toString());
            } catch (Throwable e) {
                ErrorLogger.log(null, e);
            }
            return blnSuccess;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            dismissProgressDialog(ChangePassword.this, PasswordChangeTask.class, progressDialog);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

            if (result) {
                showToast(getString(R.string.msgsuccessfullychangedpassword));
                returnToWorkflow();
            } else {
                if (SessionState.getInstance().passwordChangeOptional) {
                    showToast(getString(R.string.msgpasswordchangefailed));
                    returnToWorkflow();
                } else {
                    showToast(getString(R.string.msgpasswordchangefailed));
                }
            }

        }
    } // end of PasswordChangeTask

    //#region Initialization and Lifecycle Methods

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity_layout);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Despite its name, the exempt flag comes from the user's isDriving value.
        boolean exemptDriverFlag = SessionState.getInstance().getCurrentUser().isDriving;
        boolean isTripInfoFromEld = SessionState.getInstance().getCurrentUser().tripInfoFromEld;

        if (extras != null) {
            String nextActivity = extras.getString(getString(R.string.extra_nextActivity));
            if (nextActivity != null) {
                // Each screen name is matched ignoring case against a string resource. An
                // unrecognised name falls through to RodsEntry with CLEAR_TOP.
                if (nextActivity.equalsIgnoreCase(getString(R.string.activity_discovery))) {
                    // The Selralin discovery screen is used only when the company config enables
                    // it and a Selralin USB device is connected right now.
                    if (SessionState.getInstance().getCompanyConfig().getIsSelralinEnabled() && SelralinUsbService.isDeviceConnected()) {
                        nextIntent = new Intent(this, DeviceDiscoverySelraLin.class);
                    } else {
                        nextIntent = new Intent(this, DeviceDiscovery.class);
                    }
                } else if (nextActivity.equalsIgnoreCase(getString(R.string.activity_tripInfo))) {
                    RulesetType rulesetType = SessionState.getInstance().getCurrentUser().getCurrentStatus();
                    boolean showMalfID =SessionState.getInstance().getTripCache().isLongHaul;


                    // ExemptLogType is chosen when the current status is exempt, or long-haul
                    // exempt on a long-haul trip, and the flag above is set. It is also chosen
                    // whenever trip info comes from the ELD. Both branches then get the trip-info
                    // message and CLEAR_TOP.
                    if (((rulesetType.isExemptRuleset() ||
                            (rulesetType.isLongHaulExemptRuleset() && showMalfID)) && exemptDriverFlag) || isTripInfoFromEld) {
                        nextIntent = new Intent(this, ExemptLogType.class);
                    } else {
                        nextIntent = new Intent(this, TripInfo.class);
                    }
                    nextIntent.putExtra(getString(R.string.extra_tripinfomsg), getString(R.string.extra_tripinfomsg));
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (nextActivity.equalsIgnoreCase(getString(R.string.activity_rptGridImage))) {
                    nextIntent = new Intent(this, RptGridImage.class);
                } else if (nextActivity.equalsIgnoreCase(getString(R.string.activity_eobrConfig))) {
                    nextIntent = new Intent(this, EobrConfig.class);
                    nextIntent.putExtra(getString(R.string.extra_displaytripinfo), true);
                } else if (nextActivity.equalsIgnoreCase(getString(R.string.activity_exemptlogtype))) {
                    nextIntent = new Intent(this, ExemptLogType.class);
                } else if (nextActivity.equalsIgnoreCase(getString(R.string.activity_selectDutyStatus))) {
                    nextIntent = new Intent(this, SelectDutyStatus.class);
                } else {
                    nextIntent = new Intent(this, RodsEntry.class);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // The team-driver and login-process flags are copied only when present, so the
                // next screen can still tell an absent flag from false.
                if (nextIntent != null && extras.containsKey(getString(R.string.extra_teamdriverlogin)))
                    nextIntent.putExtra(getString(R.string.extra_teamdriverlogin), extras.getBoolean(getString(R.string.extra_teamdriverlogin)));

                if (nextIntent != null && extras.containsKey(getString(R.string.extra_isloginprocess)))
                    nextIntent.putExtra(getString(R.string.extra_isloginprocess), extras.getBoolean(getString(R.string.extra_isloginprocess)));
            }
        }

        // The data load starts only after nextIntent has been decided, regardless of the extras.
        taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
        taskHolder.loadDataTask.execute(new Void[0]);
    }

    @Override
    public final void initContent(Bundle savedInstance) {
        prepareContentView();
        loadContentFragment(new ChangePasswordFrag(), false);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu is filled only when the session allows it, but returning true still lets the
        // (possibly empty) menu be shown.
        if (SessionState.getInstance().menuEnabled)
            populateOptionsMenu(menu);
        return true;
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Event key handler for when the user hits the back key
        if (nextIntent != null && keyCode == KeyEvent.KEYCODE_BACK) {
            // Ignore the back key while a next screen is pending
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        // Caches the fragment hosted in the content_fragment container; validateAndChange and
        // PasswordChangeTask dereference it.
        changePasswordFrag = (ChangePasswordFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    //#endregion Initialization and Lifecycle Methods

    @Override
    public final void onCancelRequested() {

        // cancel button logic
        this.returnToWorkflow();
    }


}
