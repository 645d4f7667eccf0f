/*
 * WebView client for the Wi-Fi secondary-authentication page: each page start is reported to the
 * fragment's authListener, and each HTTP auth challenge opens an HttpAuthDialog for that host and
 * realm.
 */
package app.ui.listeners;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milafen.kmb.fragments.WifiSettingsSecondaryAuthenticationFrag;
import com.milafen.kmb.share.HttpAuthDialog;

public final class SecondaryAuthWebViewClient extends WebViewClient {
    public final WifiSettingsSecondaryAuthenticationFrag frag;

    public SecondaryAuthWebViewClient(WifiSettingsSecondaryAuthenticationFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Runs the base WebViewClient handling before the fragment is told.
        super.onPageStarted(view, url, favicon);
        frag.authListener.onPageLoadStarted();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // show a dialog asking for HTTP credentials and pass the handler
        // to its listeners
        HttpAuthDialog dialog = new HttpAuthDialog(frag.getActivity(), host, realm);
        // The OK listener only stores the handler, while the cancel listener calls cancel on it.
        dialog.okListener = new ActivityIntentConsumer(handler);
        dialog.cancelListener = new HttpAuthCancelCallback(handler);
        dialog.alertDialog.show();
        // Focus moves to the username field after the dialog is shown, so typing starts there.
        dialog.usernameField.requestFocus();
    }
}
