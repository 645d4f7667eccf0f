package app.eld.mandate;

import android.content.DialogInterface;

/**
 * A dialog button listener that does nothing.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The button only dismisses the dialog; nothing else happens on click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int stub = EobrController.ClearEldTask.DEFAULT_CODE;
    }
}
