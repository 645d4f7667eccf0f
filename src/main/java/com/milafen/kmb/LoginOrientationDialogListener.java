/*
 * Handles a dialog button for Login: after the base click handling, it lets the requested
 * orientation follow the user's preference and then resumes login through continueLogin.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.milafen.kmb.share.BaseActivity;

public final class LoginOrientationDialogListener extends BaseActivity.BaseDialogClickListener {
    public final Login login;

    public LoginOrientationDialogListener(Login login) {
        // Binds login as the enclosing BaseActivity instance that the inner listener class
        // requires.
        login.super();
        this.login = login;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        // The orientation is set before login
        // continues.
        this.login.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        this.login.continueLogin();
    }
}
