package com.milafen.kmb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

import java.util.Timer;
import java.util.TimerTask;

import app.eld.mandate.LoginController;
import app.state.SessionState;
import app.viewmodel.LoginViewModel;

/**
 * The login screen: the driver's user name and password (and, on a device not yet activated, the
 * fleet's activation code). LoginTask logs in through LoginController; after a successful login
 * the ELD is connected (DeviceConnector, LoginCallback) and continueLogin opens the next screen of
 * the login chain, device discovery.
 */
public class Login extends BaseActivity {
    // Static fields that other classes read only to load this class.
    public static int loginMode = 0;
    public static int defaultState = 0;
    public static final int DEFAULT_STATE = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int REQUEST_CODE = 1;

    /** The first screen after login: the ELD is chosen there (DeviceDiscovery). */
    public static final String NEXT_SCREEN = "com.milafen.kmb.DeviceDiscovery";

    /** The licence agreement (Eula), opened from the form. */
    public static final String EULA_SCREEN = "com.milafen.kmb.Eula";

    /** The views of the login form. */
    public static final class LoginViews {
        public final EditText fleetIdText;
        public final EditText userNameText;
        public final EditText passwordText;
        public final Button loginButton;
        public final TextView eulaLink;
        public final TextView featureToggleLink;

        public LoginViews(View root) {
            fleetIdText = root.findViewById(R.id.txtfleetid);
            userNameText = root.findViewById(R.id.txtusername);
            passwordText = root.findViewById(R.id.txtpassword);
            loginButton = root.findViewById(R.id.btnlogin);
            eulaLink = root.findViewById(R.id.lnkeula);
            featureToggleLink = root.findViewById(R.id.lnkfeaturetoggles);
        }
    }

    /** What the login found out about the device. */
    public static final class LoginData {
        public String deviceId;
    }

    /** The last form submitted. */
    public static final class LoginForm {
        public String username;
    }

    /** Screen options. */
    public static final class LoginConfig {
        public boolean hideFeatureToggles = true;
    }

    public static final class StateHolder {
        public boolean isRunning;
    }

    public LoginViewModel viewModel;
    public LoginViews binding;
    public final LoginData loginData = new LoginData();
    public final LoginForm loginForm = new LoginForm();
    public final LoginConfig config = new LoginConfig();
    public final StateHolder stateHolder = new StateHolder();
    public int loginAttempts;
    public AlertDialog deviceModeDialog;
    public AlertDialog deviceChoiceDialog;
    public Timer timer;
    public ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        setContentView(R.layout.login);
        binding = new LoginViews(findViewById(android.R.id.content));

        // The activation code is asked for only until the device has its fleet's settings.
        binding.fleetIdText.setVisibility(isActivated() ? View.GONE : View.VISIBLE);
        binding.loginButton.setOnClickListener(v -> performLogin());
        binding.eulaLink.setOnClickListener(v -> {
            Intent intent = new Intent().setClassName(this, EULA_SCREEN);
            // The startedFromLogin extra marks that Eula was opened from the login screen.
            intent.putExtra("startedFromLogin", true);
            startActivity(intent);
        });
        binding.featureToggleLink.setVisibility(config.hideFeatureToggles ? View.GONE : View.VISIBLE);
    }

    public final boolean isActivated() {
        return SessionState.getInstance().getCompanyConfig() != null;
    }

    public final boolean isActivityActive() {
        return !isFinishing() && !isDestroyed();
    }

    /** The login button: logs in with the name and password typed. */
    public final void performLogin() {
        performLogin(binding.userNameText.getText().toString().trim());
    }

    public final void performLogin(String username) {
        String password = binding.passwordText.getText().toString().trim();
        if (username.length() == 0 || password.length() == 0
                || (!isActivated() && binding.fleetIdText.getText().toString().trim().length() == 0)) {
            showMessageDialog(this, R.string.login_title, getString(R.string.login_required_fields), null);
            return;
        }
        if (viewModel.loginInProgress) {
            return;
        }
        loginForm.username = username;
        lockScreenOrientation();
        viewModel.loginInProgress = true;
        new LoginTask(Login.class.getSimpleName(), viewModel.loginType).execute(username, password);
    }

    /** Called once the ELD connection attempt after login is over: opens the next screen. */
    public final void continueLogin() {
        if (!isActivityActive()) {
            return;
        }
        Intent next = new Intent().setClassName(this, NEXT_SCREEN);
        next.putExtra(getString(R.string.extra_isloginprocess), true);
        if (loginData.deviceId != null) {
            next.putExtra(getString(R.string.extra_deviceid), loginData.deviceId);
        }
        stateHolder.isRunning = true;
        timer = new Timer();
        timer.schedule(new LoginTimerTask(this, next), 0L);
    }

    /** Leaves the login screen for the next one, on the UI thread (CallbackRunnable). */
    public static final class LoginTimerTask extends TimerTask {
        public final Login outer;
        public final Intent intent;

        public LoginTimerTask(Login outer, Intent intent) {
            this.outer = outer;
            this.intent = intent;
        }

        @Override
        public void run() {
            outer.runOnUiThread(() -> {
                // Nothing happens once the login screen is gone.
                if (outer.isActivityActive()) {
                    outer.timer.cancel();
                    outer.stateHolder.isRunning = false;
                    BaseActivity.dismissProgressDialog(outer, LoginTimerTask.class, outer.dialog);
                    outer.finish();
                    outer.startActivity(intent);
                }
            });
        }
    }

    /** The outcome of a login: LoginController's result, or the message of what failed. */
    public static final class LoginResult {
        public LoginController.LoginResult result;
        public String errorMessage;
        /** The server's answer for this app's version (IsClientAppVersionCurrent); true without an answer. */
        public boolean appVersionCurrent = true;

        public final boolean isSuccess() {
            return result != null && result.success;
        }
    }

    /** Logs in off the UI thread; execute(userName, password). */
    public final class LoginTask extends AsyncTask<String, Void, LoginResult> {
        public final String source;
        public final int loginType;
        public String fleetId;

        public LoginTask(String source, int loginType) {
            this.source = source;
            this.loginType = loginType;
        }

        @Override
        public void onPreExecute() {
            viewModel.loginTask = this;
            fleetId = binding.fleetIdText.getText().toString().trim();
            dialog = showProgressDialog(getString(R.string.msgloggingin));
        }

        @Override
        public LoginResult doInBackground(String... credentials) {
            LoginResult loginResult = new LoginResult();
            try {
                LoginController controller = new LoginController();
                if (SessionState.getInstance().getCompanyConfig() == null) {
                    controller.downloadCompanySettings(fleetId);
                }
                loginResult.result = controller.logIn(credentials[0], credentials[1]);
                loginResult.appVersionCurrent = controller.authInfo == null || controller.authInfo.getIsClientAppVersionCurrent();
            } catch (Exception e) {
                loginResult.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return loginResult;
        }

        @Override
        public void onPostExecute(LoginResult loginResult) {
            viewModel.loginTask = null;
            viewModel.loginResult = loginResult;
            viewModel.loginInProgress = false;
            if (loginResult.isSuccess() && !loginResult.appVersionCurrent) {
                // Out of date: yes opens Updater (LoginUpdateConfirmListener), no goes on with the login.
                BaseActivity.dismissProgressDialog(Login.this, LoginTask.class, dialog);
                showConfirmDialog(Login.this, R.string.login_title, getString(R.string.login_update_available),
                        R.string.btnyes, new LoginUpdateConfirmListener(Login.this), R.string.btnno, new BaseDialogClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface d, int which) {
                                super.onClick(d, which);
                                new DeviceConnector(new LoginCallback(Login.this)).connect();
                            }
                        });
                return;
            }
            if (loginResult.isSuccess()) {
                // The next screen opens once the ELD connection attempt is over.
                new DeviceConnector(new LoginCallback(Login.this)).connect();
                return;
            }
            BaseActivity.dismissProgressDialog(Login.this, LoginTask.class, dialog);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            loginAttempts++;
            binding.fleetIdText.setVisibility(isActivated() ? View.GONE : View.VISIBLE);
            showMessageDialog(Login.this, R.string.login_title, failureMessage(loginResult), null);
        }
    }

    public final String failureMessage(LoginResult loginResult) {
        if (loginResult.errorMessage != null) {
            return loginResult.errorMessage;
        }
        LoginController.LoginResult result = loginResult.result;
        if (result != null && result.alreadyLoggedIn) {
            return getString(R.string.login_already_logged_in);
        }
        if (result != null && result.ruleBlocked) {
            return getString(R.string.login_rule_blocked);
        }
        if (result != null && result.timeSheetOnly) {
            return getString(R.string.login_time_sheet_only);
        }
        return getString(R.string.login_failed);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        BaseActivity.dismissProgressDialog(this, Login.class, dialog);
        super.onDestroy();
    }

    /** The login button, as the shared click listener reaches it. */
    public final void onLoginClicked() {
        performLogin();
    }

    public final void submitLogin() {
        performLogin();
    }

    /** The device-mode dialog's choice is already on the session: the login goes on. */
    public final void saveLoginSettings() {
        continueLogin();
    }
}
