/*
 * Dialog button handler that starts a login. It unlocks screen orientation and marks the login as
 * in progress. It then runs LoginTask with the user name and password read from the Login screen.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.milafen.kmb.share.BaseActivity;

public final class LoginSubmitListener extends BaseActivity.BaseDialogClickListener {
    public final Login login;
    public LoginSubmitListener(Login login) { login.super(); this.login = login; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        Login activity = login;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        activity.viewModel.loginInProgress = true;

        // Both values are trimmed, so surrounding spaces are never sent; " bob " becomes "bob".
        String userName = activity.binding.userNameText.getText().toString().trim();
        String password = activity.binding.passwordText.getText().toString().trim();

        // The task is tagged with this class's simple name and uses the login type held in the
        // view model at click time.
        Login.LoginTask submit = activity.new LoginTask(LoginSubmitListener.class.getSimpleName(), activity.viewModel.loginType);
        submit.execute(userName, password);
    }
}
