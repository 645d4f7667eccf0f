/*
 * Receives Binder calls for the sign-in callbacks interface named below and unpacks each
 * transaction code's parcelable arguments from the incoming Parcel. The object must also be a
 * SignInCallbacks, and for code 8 an EmployeeLogFactory, because onTransact casts itself to those
 * types. Code 8 hands its decoded value to that factory's handler, so the work runs on the
 * handler's thread instead of the Binder thread.
 */
package signin.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import client.api.internal.DispatchRunnable;
import client.api.internal.EmployeeLogFactory;
import signin.SignInCallbacks;

/** com.google.android.gms.signin.internal.ISignInCallbacks */
    public class SignInCallbacksStub extends Binder implements IInterface {
        public SignInCallbacksStub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process. It also supplies the descriptor that enforceInterface checks
            // incoming calls against.
            attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            SignInCallbacks receiver;
            Status status;
            // 16777215 is 0x00FFFFFF, the last code available to app interfaces. Higher codes,
            // such as the system's interface and dump requests, go to Binder's own handling. Lower
            // codes must carry this interface's descriptor, or enforceInterface throws.
            if(code > 16777215) {
                if(super.onTransact(code, data, reply, flags)) {
                    return true;
                }
            }
            else {
                data.enforceInterface(this.getInterfaceDescriptor());
            }

            // Throws ClassCastException unless a subclass also implements SignInCallbacks.
            receiver = (SignInCallbacks)this;

            switch(code) {
                case 3: {
                    ConnectionResult connectionResult = ParcelReader.readParcelable(data, ConnectionResult.CREATOR);
                    zaa zaaValue = ParcelReader.readParcelable(data, zaa.CREATOR);
                    break;
                }
                case 4: {
                    Status status1 = ParcelReader.readParcelable(data, Status.CREATOR);
                    break;
                }
                case 6: {
                    status = ParcelReader.readParcelable(data, Status.CREATOR);
                    break;
                }
                case 7: {
                    status = ParcelReader.readParcelable(data, Status.CREATOR);
                    GoogleSignInAccount account = ParcelReader.readParcelable(data, GoogleSignInAccount.CREATOR);
                    break;
                }
                case 8: {
                    zak value = ParcelReader.readParcelable(data, zak.CREATOR);
                    EmployeeLogFactory f = (EmployeeLogFactory)receiver;
                    // Queues a DispatchRunnable on the factory's handler. The reply below is
                    // written without waiting for it to run.
                    f.handler.post(new DispatchRunnable(0, f, value));
                    break;
                }
                case 9: {
                    zag zagValue = ParcelReader.readParcelable(data, zag.CREATOR);
                    break;
                }
                // Unknown codes return false, so the caller learns the transaction was not
                // handled.
                default: {
                    return false;
                }
            }

            // Marks the reply as successful for the caller.
            reply.writeNoException();
            return true;
        }

        @Override  // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }

    }
