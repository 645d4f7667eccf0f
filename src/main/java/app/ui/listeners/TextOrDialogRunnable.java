/*
 * Runnable that does one of two UI jobs. It either writes a telemetry record's text into the
 * config fragment's output field, or shows a yes/no dialog with the firmware stop-waiting message
 * and keeps it on the controller.
 */
package app.ui.listeners;

import androidx.appcompat.app.AlertDialog;

import app.firmware.AbstractUpdateController;
import app.firmware.DismissClickListener;
import app.firmware.TimeoutClickListener;
import app.selralin.ExtendedTelemetryRecord;
import com.milafen.kmb.fragments.SelralinConfigFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

/**
 * The value of kind decides the types. Kind 0 needs a SelralinConfigFrag target and an
 * ExtendedTelemetryRecord arg. Any other kind needs an AbstractUpdateController target and a
 * BaseActivity arg.
 */
public final class TextOrDialogRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public final Object arg;

	public TextOrDialogRunnable(int kind, Object target, Object arg) {
		this.kind = kind;
		this.target = target;
		this.arg = arg;
	}

	@Override
    public void run() {
		// Every kind other than 0, negative ones included, takes the dialog branch.
		switch(kind) {
			case 0: {
				SelralinConfigFrag frag = (SelralinConfigFrag) target;
				final ExtendedTelemetryRecord record = (ExtendedTelemetryRecord) arg;

				// Any composing text is cleared before the text is replaced.
				frag.outputText.clearComposingText();
				// The field shows whatever the record's toString returns.
				frag.outputText.setText(record.toString());
				break;
			}

			default: {
				AbstractUpdateController controller = (AbstractUpdateController) target;
				BaseActivity activity = (BaseActivity) arg;

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setMessage(R.string.firmware_update_stop_waiting_message);
				// A null drawable leaves the dialog with no icon.
				alert.setIcon((android.graphics.drawable.Drawable) null);
				// Yes goes to DismissClickListener and No to TimeoutClickListener, both given the
				// same controller and activity.
				alert.setPositiveButton(R.string.btnyes, new DismissClickListener(controller, activity));
				alert.setNegativeButton(R.string.btnno, new TimeoutClickListener(controller, activity));
				// show returns the created dialog, which replaces any earlier reference in
				// controller.dialog.
				controller.dialog = alert.show();
			}
		}
	}
}
