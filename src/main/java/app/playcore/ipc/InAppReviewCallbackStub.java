/*
 * Receives review-service replies. Only code 2 is handled: it reads a Bundle and passes it to a on
 * the g_2 subclass, and other codes return false. Only g_2 subclasses may extend this class, or
 * the cast throws.
 */
package app.playcore.ipc;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.play.core.review.g_2;

public abstract class InAppReviewCallbackStub extends BinderStubBase {
    public InAppReviewCallbackStub() {
        super("com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
    }

    @Override // app.playcore.ipc.BinderStubBase
    public final boolean onRequest(Parcel parcel, int i) {
        if (i != 2) {
            return false;
        }
        ((g_2) this).a((Bundle) ParcelHelper.readTypedObject(parcel, Bundle.CREATOR));
        return true;
    }
}
