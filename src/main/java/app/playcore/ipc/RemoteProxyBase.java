/*
 * Sending-side base for binder proxies. Subclasses take a parcel already stamped with the
 * descriptor, append their arguments and pass it to transactAndRecycle, which sends and frees it.
 */
package app.playcore.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxyBase implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteProxyBase(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = str;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    public final Parcel obtainRequestParcel() {
        Parcel obtain = Parcel.obtain();
        // The token must come first, because the receiver's enforceInterface reads it before any
        // argument.
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    public final void transactAndRecycle(Parcel parcel, int i) {
        try {
            try {
                // Flag 1 is FLAG_ONEWAY and the reply is null, so this call returns without
                // waiting. The parcel is then recycled, so callers must not touch it afterwards.
                this.binder.transact(i, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
        } catch (RemoteException e) {
            // Passed on unchecked, as the service interfaces declare no exceptions.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
