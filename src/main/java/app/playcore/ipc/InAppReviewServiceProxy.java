/*
 * Client side of the review service. requestReviewFlow writes the string, the bundle and the
 * callback binder after the interface token, then sends them one-way as code 2, so any reply can
 * arrive only through the callback.
 */
package app.playcore.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.play.core.review.g_2;

public final class InAppReviewServiceProxy extends RemoteProxyBase implements InAppReviewService {
    @Override // app.playcore.ipc.InAppReviewService
    public final void requestReviewFlow(String str, Bundle bundle, g_2 callback) {
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeString(str);
        ParcelHelper.writeTypedObject(obtainRequestParcel, bundle);
        obtainRequestParcel.writeStrongBinder(callback);
        transactAndRecycle(obtainRequestParcel, 2);
    }

    public InAppReviewServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.inappreview.protocol.IInAppReviewService");
    }
}
