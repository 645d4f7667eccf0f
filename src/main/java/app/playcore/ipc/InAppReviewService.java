/*
 * Declares the one call sent to the review service: a string, a bundle and a reply callback.
 */
package app.playcore.ipc;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.play.core.review.g_2;

public interface InAppReviewService extends IInterface {
    void requestReviewFlow(String str, Bundle bundle, g_2 callback);
}
