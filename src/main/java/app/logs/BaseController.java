package app.logs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base of the controllers and syncers: the session's users, network state, the clock, and the way
 * they report exceptions.
 */
public abstract class BaseController {

    public LogSession getCurrentUser() {
        return SessionState.getInstance().getCurrentUser();
    }

    public void setCurrentUser(LogSession user) {
        SessionState.getInstance().setCurrentUser(user);
    }

    /** The driver the logs are kept for: the designated driver of a team, else the current user. */
    public LogSession getCurrentDesignatedDriver() {
        LogSession designated = SessionState.getInstance().designatedDriver;
        return designated != null ? designated : getCurrentUser();
    }

    public ArrayList<LogSession> getLoggedInUserList() {
        return SessionState.getInstance().users;
    }

    public void setLoggedInUserList(ArrayList<LogSession> users) {
        SessionState.getInstance().users = users;
    }

    public boolean getIsNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) SessionState.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Web services are reachable when the network is up and the app is not working offline. */
    public boolean getIsWebServicesAvailable() {
        return getIsNetworkAvailable() && !SessionState.getInstance().offlineMode;
    }

    /** The app clock (device time kept in step with the ELD and the server). */
    public Date getCurrentClockHomeTerminalTime() {
        return SessionState.getInstance().getClockDate();
    }

    public void HandleException(Exception e) {
        HandleException(e, null);
    }

    /** Logs the exception with the name of the operation it broke. */
    public void HandleException(Exception e, String operation) {
        ErrorLogger.logError(operation, e);
    }

    /**
     * Logs the exception, then throws one the caller's caller can show: an I/O failure means the
     * service could not be reached, anything else a failed exchange with it.
     */
    public void HandleExceptionAndThrow(Exception e, String operation, String commErrorMessage,
            String unavailableMessage) {
        HandleException(e, operation);
        throw new IllegalStateException(e instanceof IOException ? unavailableMessage : commErrorMessage, e);
    }
}
