/*
 * Binder stub that registers itself under a descriptor and routes incoming transactions. Codes
 * above LAST_CALL_TRANSACTION go first to Binder's own handling. Other codes must carry the
 * matching interface token, or enforceInterface throws. Anything not handled reaches
 * handleTransaction, which returns false unless a subclass overrides it.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface
{
    public RemoteStub(String descriptor)
    {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder()
    {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        if (code > IBinder.LAST_CALL_TRANSACTION)
        {
            // Standard IPC from the super-class
            if (super.onTransact(code, data, reply, flags))
            {
                return true;
            }
        }
        else
        {
            // IPC specific to this interface
            data.enforceInterface(getInterfaceDescriptor());
        }

        return handleTransaction(code, data, reply);
    }

    public boolean handleTransaction(int code, Parcel in, Parcel out)
    {
        return false;
    }
}
