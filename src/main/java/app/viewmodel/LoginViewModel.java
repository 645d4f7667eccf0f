/*
 * Holds login screen state across recreation: company settings, the running login task and its
 * result, the session, device settings, a message and several status flags. loginResult starts
 * null. The connected, locked, verified, busy and in-progress flags start false.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import bluetooth.DeviceSettings;
import com.milafen.kmb.Login;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import app.logs.LogSession;

public final class LoginViewModel extends ViewModel {

    public CompanyConfigSettings companyConfig;

    public Login.LoginTask loginTask;

    public Login.LoginResult loginResult = null;

    public LogSession session;

    public DeviceSettings user;

    public String message;

    public boolean isConnected = false;

    public boolean isLocked = false;

    public boolean isVerified = false;

    public boolean isBusy = false;

    public boolean rememberLogin;

    public boolean loginInProgress = false;

    public int loginType;
}
