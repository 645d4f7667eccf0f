/*
 * Checks network and encrypted-connection availability off the main thread while a progress dialog
 * is shown. onPreExecute shows the verifying message through the callback's activity and keeps the
 * dialog in a field. doInBackground turns the check into a code, and onPostExecute dismisses the
 * dialog. It then either calls onConnected or shows a try-again/exit confirm dialog with the
 * matching title and message. The two constructors differ only in where the two message resource
 * ids come from.
 */
package com.milafen.kmb.share;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.milafen.kmb.ConfirmActionClickListener;
import com.milafen.kmb.LogoutCallbacks;
import com.milafen.kmb.SubmitLogsDialogListener;
import com.milafen.kmb.TeamDriverDialogClickHandler;
import com.milafen.kmbapi.controller.utility.NetworkUtil;
import com.milafen.kmbui.R;

import app.state.SessionState;

public final class ConnectivityCheckTask extends AsyncTask<Void, Void, Integer> {
    public final int noEncMessage;
    public final int noNetworkMessage;
    public final int noEncTitle;
    public final int noNetworkTitle;
    public final int tryAgainButton;
    public final int exitButton;
    public final ConnectivityCallback callback;
    public ProgressDialog dialog;

    /**
     * Lets the caller choose both message resources while the titles and button labels keep their
     * defaults; the LogoutCallbacks argument serves as the ConnectivityCallback.
     */
    public ConnectivityCheckTask(LogoutCallbacks callback, int noEncMessage, int noNetworkMessage) {
        this.noEncMessage = noEncMessage;
        this.noNetworkMessage = noNetworkMessage;
        this.noEncTitle = R.string.validator_no_enc_connection_title;
        this.noNetworkTitle = R.string.validator_no_network_connection_title;
        this.tryAgainButton = R.string.button_try_again;
        this.exitButton = R.string.button_exit;
        this.callback = callback;
    }

    public ConnectivityCheckTask(ConnectivityCallback callback) {
        this.noEncMessage = R.string.validator_no_enc_connection;
        this.noNetworkMessage = R.string.validator_no_network_connection;
        this.noEncTitle = R.string.validator_no_enc_connection_title;
        this.noNetworkTitle = R.string.validator_no_network_connection_title;
        this.tryAgainButton = R.string.button_try_again;
        this.exitButton = R.string.button_exit;
        this.callback = callback;
    }

    public final Integer doInBackground(Void... argv) {
        // Yields 1 when no network is available, 2 when a network is present but no encrypted
        // connection is, and 3 when both are; the encrypted check runs only after the network
        // check passes.
        return !NetworkUtil.isNetworkAvailable() ? 1 : (!NetworkUtil.isEncryptedConnectionAvailable() ? 2 : 3);
    }

    public final void onPostExecute(Integer result) {
        BaseActivity owner = this.callback.getActivity();
        ProgressDialog dialog = this.dialog;
        Class clazz = ConnectivityCheckTask.class;
        owner.getClass();
        // The progress dialog is dismissed before any outcome is handled, so the follow-up dialog
        // or onConnected work starts with it gone.
        BaseActivity.dismissProgressDialog(clazz, dialog, clazz.getSimpleName());
        if (result == 1) {
            BaseActivity activity = this.callback.getActivity();
            int title = this.noNetworkTitle;
            int message = this.noNetworkMessage;
            int positiveButtonText = this.tryAgainButton;
            // Both buttons get listeners built from this task and the value 2; what each click
            // does is decided in those listener classes.
            DialogInterface.OnClickListener positiveListener = new SubmitLogsDialogListener(this, 2);
            int negativeButtonText = this.exitButton;
            DialogInterface.OnClickListener negativeListener = new ConfirmActionClickListener(this, 2);
            activity.showConfirmDialog(title, message, positiveButtonText, positiveListener, negativeButtonText, negativeListener);
        } else if (result == 2) {
            BaseActivity encOwner = this.callback.getActivity();
            int title = this.noEncTitle;
            int message = this.noEncMessage;
            int positiveButtonText = this.tryAgainButton;
            DialogInterface.OnClickListener positiveListener = new SubmitLogsDialogListener(this, 2);
            int negativeButtonText = this.exitButton;
            DialogInterface.OnClickListener negativeListener = new ConfirmActionClickListener(this, 2);
            encOwner.showConfirmDialog(title, message, positiveButtonText, positiveListener, negativeButtonText, negativeListener);
        } else {
            this.callback.onConnected();
        }
    }

    public final void onPreExecute() {
        super.onPreExecute();
        String message = SessionState.getString(R.string.msg_verifying_connectivity);
        this.dialog = this.callback.getActivity().showProgressDialog(message);
        // Shows the dialog only if showProgressDialog returned one that is not yet on screen; a
        // null result lets the check run without a dialog.
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    public interface ConnectivityCallback {
        void onExit();
        void onRetry();
        void onConnected();
        BaseActivity getActivity();
    }
}
