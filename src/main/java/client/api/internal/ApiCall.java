/*
 * Abstract base for calls run against a ClientManager, each tagged with a feature code fixed at
 * construction. Subclasses define how the call executes, fails with a Status, reports to a
 * listener and handles runtime exceptions.
 */
package client.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class ApiCall {
    public final int featureCode;

    public abstract void execute(ClientManager<?> clientManager) throws DeadObjectException;

    public abstract void fail(Status status);

    public abstract void notifyListener(SslSocketHolder sslSocketSession, boolean z);

    public abstract void onException(RuntimeException runtimeException);

    // Builds a failure status from the exception's type and message
    public static Status statusFromRemoteException(RemoteException remoteException) {
        // For example, a DeadObjectException with message "gone" gives Status code 19 with
        // "DeadObjectException: gone", and a null message gives "DeadObjectException: null".
        String simpleName = remoteException.getClass().getSimpleName();
        String localizedMessage = remoteException.getLocalizedMessage();
        return new Status(19, simpleName + ": " + localizedMessage);
    }

    public ApiCall(int i) {
        this.featureCode = i;
    }
}
