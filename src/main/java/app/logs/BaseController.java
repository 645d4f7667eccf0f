package app.logs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;

import app.state.Employee;
import app.state.SessionState;
import splitcompat.EldDevice;

/**
 * Base of the controllers and syncers: the session's users, the network state and the common
 * handling of failures. A failure that the user must hear of goes through
 * HandleExceptionAndThrow, which logs it and throws a ProcessingException carrying the message.
 */
public abstract class BaseController {

    public LogSession getCurrentUser() {
        return SessionState.getInstance().getCurrentUser();
    }

    public void setCurrentUser(LogSession user) {
        SessionState.getInstance().setCurrentUser(user);
    }

    public LogSession getCurrentDesignatedDriver() {
        return SessionState.getInstance().designatedDriver;
    }

    public void setCurrentDesignatedDriver(LogSession designatedDriver) {
        SessionState.getInstance().designatedDriver = designatedDriver;
        SessionState.getInstance().previousUser = designatedDriver; // the ELD sync and event code read it as previousUser
    }

    public ArrayList<LogSession> getLoggedInUserList() {
        return SessionState.getInstance().users;
    }

    public void setLoggedInUserList(ArrayList<LogSession> users) {
        SessionState.getInstance().users = users;
    }

    /** Makes the user the current one, and the web service calls go out with their credentials. */
    public void SwitchUserContext(LogSession user) {
        setCurrentUser(user);
        SessionState.getInstance().currentLog = null;
        if (user != null) {
            UpdateLogCheckerWebServiceCredentials(user.driver);
            new app.eld.mandate.LogEntryController().getCurrentEmployeeLog(); // the user's own log, at once: the screen opened next reads SessionState.currentLog (RodsEntryBase.populateOptionsMenu)
        }
    }

    /** The web service calls (RestWebServiceHelper) go out with this employee's credentials. */
    public void UpdateLogCheckerWebServiceCredentials(Employee employee) {
        LogSession session = new LogSession();
        session.driver = employee;
        SessionState.getInstance().copilotStore = new EldDevice(session);
    }

    public Context getContext() {
        return SessionState.appContext;
    }

    public boolean getIsNetworkAvailable() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The network is up and the app knows where its web service is. */
    public boolean getIsWebServicesAvailable() {
        return getIsNetworkAvailable() && SessionState.getInstance().getAppSettings().hasSettings();
    }

    public Date getCurrentClockHomeTerminalTime() {
        return ((app.timesync.DeviceTimeKeeper) app.timesync.DeviceTimeKeeper.getInstance()).currentDate(); // the clock now (SessionState's clock date stays at its start)
    }

    public void HandleException(Throwable e) {
        HandleException(e, getClass().getSimpleName());
    }

    public void HandleException(Throwable e, String operation) {
        ErrorLogger.logException(operation, e);
    }

    /**
     * Logs the failure of the operation and throws it on as a ProcessingException whose message
     * is the one to show (reason), with the detail.
     */
    public void HandleExceptionAndThrow(Throwable e, String operation, String message, String detail) {
        HandleException(e, operation);
        ProcessingException failure = new ProcessingException(message);
        failure.reason = message;
        failure.detail = detail;
        failure.initCause(e);
        throw failure;
    }
}
