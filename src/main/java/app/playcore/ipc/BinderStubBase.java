/*
 * Receiving-side base for binder services: onTransact vets each incoming call, then passes the
 * request parcel and code to onRequest, which subclasses override to decode it.
 */
package app.playcore.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStubBase extends Binder implements IInterface {
    public BinderStubBase(String str) {
        attachInterface(this, str);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    public boolean onRequest(Parcel parcel, int i) {
        throw null;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user transaction code go to the system handler first.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // This throws if the caller's leading token differs from this descriptor, so
            // mismatched requests never reach onRequest.
            data.enforceInterface(getInterfaceDescriptor());
        }
        // Only the data and the code are passed on; reply and flags are dropped, so handlers
        // cannot write a reply.
        return onRequest(data, code);
    }
}
