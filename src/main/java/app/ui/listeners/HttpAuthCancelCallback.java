/*
 * HttpAuthDialog cancel hook: cancelling the dialog tells the WebView's HttpAuthHandler to drop
 * the pending authentication request.
 */
package app.ui.listeners;

import android.webkit.HttpAuthHandler;

import com.milafen.kmb.share.HttpAuthDialog;

public final class HttpAuthCancelCallback implements HttpAuthDialog.Cancelable {
    public final HttpAuthHandler handler;

    public HttpAuthCancelCallback(HttpAuthHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel() {
        handler.cancel();
    }
}
