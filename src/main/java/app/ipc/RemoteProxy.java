package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    /** Interface descriptor. */
    public final String descriptor;

    /** Remote endpoint. */
        public final IBinder remote;

    public RemoteProxy(IBinder remote, String interfaceDescriptor)
    {
        this.remote = remote;
        this.descriptor = interfaceDescriptor;
    }

    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    /**
     * Sends a transaction to the remote endpoint and returns the reply after reading any
     * exception it carries.  The data parcel is always recycled; the reply is recycled only
     * when an exception is thrown.
     *
     * @param data The caller must write any input data to this parcel
     * @param txCode The service-specific transaction code
     */
    public final Parcel transactAndRead(Parcel data, int txCode) throws RemoteException {
        // The caller owns the returned reply and must recycle it. It is recycled here only when an
        // exception escapes.
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(txCode, data, reply, 0);
            // readException rethrows an exception written by the remote side, so any reply
            // returned has none recorded.
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
