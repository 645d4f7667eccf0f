/*
 * Links the device-connection flow back to the Login screen. It offers Login as the host activity
 * and, once connecting ends, records the device id on success and resumes the login.
 */
package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;

public final class LoginCallback implements DeviceConnector.ConnectHost {
    public final Login login;

    public LoginCallback(Login login) {
        this.login = login;
    }

    @Override
    public final BaseActivity getActivity() {
        return this.login;
    }

    @Override
    public final void setConnectResult(String deviceId, boolean connectSuccess) {
        // On failure the stored deviceId is left as it was, yet continueLogin still runs, so login
        // goes on either way.
        if (connectSuccess) {
            login.loginData.deviceId = deviceId;
        }
        int flag = Login.defaultState;
        login.continueLogin();
    }
}
