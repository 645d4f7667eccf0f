/*
 * Dialog click handler that, for any button, only reads RptGridImageFrag.dateFormat into a local
 * and takes no other action.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.milafen.kmb.fragments.RptGridImageFrag;
import com.milafen.kmbapi.controller.utility.ThreadLocalDateFormat;

public final class RptGridImageDialogClickListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialogInterface, int i) {
        ThreadLocalDateFormat format = RptGridImageFrag.dateFormat;
    }
}
