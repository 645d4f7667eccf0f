/*
 * HttpAuthDialog OK listener that only keeps one object; the secondary-auth WebView client stores
 * the pending HttpAuthHandler in it.
 */
package app.ui.listeners;

import com.milafen.kmb.share.HttpAuthDialog;

public final class ActivityIntentConsumer implements HttpAuthDialog.OkListener {
    public final Object intent;

    public ActivityIntentConsumer(Object intent) {
        this.intent = intent;
    }
}
