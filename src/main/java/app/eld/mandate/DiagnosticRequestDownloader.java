/*
 * Fetches the pending diagnostic requests from the web service for the session's device. Each of
 * the three caught exception types goes to HandleExceptionAndThrow with the same localized texts
 * for the operation name, communication error and service unavailable.
 */
package app.eld.mandate;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;

import java.io.IOException;

import app.state.SessionState;
import app.logs.BaseController;
import app.logs.LogSession;
import splitcompat.EldDevice;
import responses.PendingDiagnosticRequestsResponse;

public final class DiagnosticRequestDownloader extends BaseController {

    /**
     * The return null after each handler is reached only if HandleExceptionAndThrow returns
     * normally, so callers must allow for a null response. Exception types other than these three
     * propagate unchanged.
     */
    public final PendingDiagnosticRequestsResponse downloadPendingDiagnosticRequests(LogSession logSession) {
        RestWebServiceHelper restWebServiceHelper = new RestWebServiceHelper(new EldDevice(logSession));
        try {
            return restWebServiceHelper.getPendingDiagnosticRequests();
        } catch (JsonSyntaxException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadPendingDiagnosticRequests), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            return null;
        } catch (JsonParseException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadPendingDiagnosticRequests), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            return null;
        } catch (IOException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadPendingDiagnosticRequests), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            return null;
        }
    }
}
