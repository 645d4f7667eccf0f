package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class LoginOrientationDialogListener extends BaseActivity.BaseDialogClickListener {
    public final Login login;

    public LoginOrientationDialogListener(Login login) {
        login.super();
        this.login = login;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        super.onClick(dialogInterface, i);
        // 2 is ActivityInfo.SCREEN_ORIENTATION_USER. The orientation is set before login
        // continues.
        this.login.setRequestedOrientation(2);
        this.login.continueLogin();
    }
}
