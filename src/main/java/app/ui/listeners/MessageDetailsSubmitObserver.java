/*
 * LiveData observer for a Boolean failed-submit value. On true it offers a retry dialog, then sets
 * viewModel.unreadStatus to false.
 */
package app.ui.listeners;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.milafen.kmb.ConfirmClickListener;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmbui.R;

/**
 * Offers a retry when submitting a message failed; frag is the MessageDetailsFrag.
 */
public final class MessageDetailsSubmitObserver implements Observer {
    public final Object frag;

    public MessageDetailsSubmitObserver(Object frag) {
        this.frag = frag;
    }

    @Override
    public void onChanged(Object o) {
        MessageDetailsFrag fragment = (MessageDetailsFrag) frag;
        Boolean failedSubmit = (Boolean) o;
        // Null or false returns at once, with no dialog and no reset.
        if (failedSubmit == null || !failedSubmit) {
            return;
        }

        // getContext is null when the fragment is detached; then no dialog appears, but the reset
        // below still runs.
        final Context context = fragment.getContext();
        if (context != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.submit_message_failed_dialog_title);
            alert.setMessage(R.string.msg_submit_message_failed);
            // Retry hands the fragment and the value 1 to ConfirmClickListener.
            alert.setPositiveButton(R.string.btn_retry, new ConfirmClickListener(fragment, 1));
            // A null listener means the OK button only closes the dialog.
            alert.setNegativeButton(R.string.btnok, null);
            alert.create().show();
        }

        // clear the failed-submit flag
        fragment.viewModel.unreadStatus.setValue(false);
    }
}
