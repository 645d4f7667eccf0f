/*
 * Routes a view click to one of several screens, chosen by the integer type given at construction
 * together with the target object. Each case casts target to the class it expects and calls into
 * that screen, so the pair must match: a target of another class throws ClassCastException when
 * clicked. Types 0 to 8 have their own cases, and every other value falls to the
 * upload-diagnostics case.
 */
package com.milafen.kmb;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.DatePickerDialogFrag;
import com.milafen.kmb.fragments.DeviceDiscoveryUSBFrag;
import com.milafen.kmb.fragments.FuelPurchaseTypeFrag;
import com.milafen.kmb.fragments.RequestLogsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionNoEldConnectionFrag;
import com.milafen.kmb.fragments.TeamDriverEndDriverFrag;
import com.milafen.kmb.fragments.UploadDiagnosticsFrag;
import com.milafen.kmb.share.BaseActivity;

import java.util.Date;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the case run in onClick; like target, it is fixed for the listener's lifetime.
     */
    public final int type;
    public final Object target;

    public ActionClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                final EldEventEdit edit = (EldEventEdit) target;
                // A click that arrives while busy is set does nothing. The index is lowered first
                // so that updateNavButtons and loadCurrentEvent both run against the new value;
                // for example, 3 becomes 2 before the event is loaded.
                if (!edit.busy) {
                    edit.busy = true;
                    edit.currentIndex--;
                    edit.hideKeyboard();
                    edit.updateNavButtons();
                    edit.hideMessages();
                    edit.loadCurrentEvent();
                    edit.busy = false;
                }
                break;
            case 1:
                final Login login = (Login) target;
                login.performLogin(login.loginForm.username);
                break;
            case 2:
                SelectDutyStatus dutyStatus = (SelectDutyStatus) target;
                int DEFDutySelection = SelectDutyStatus.defaultValue;
                dutyStatus.hideRequiredDriversAnnotation();
                // Turning hyrail on clears the yard-move and non-regulated switches and hides the
                // on-duty annotation layout. With hyrail off, the only effect is hiding the
                // drivers annotation.
                if (dutyStatus.binding.switchHyrail.isChecked()) {
                    dutyStatus.binding.switchYardmove.setChecked(false);
                    dutyStatus.binding.switchNonreg.setChecked(false);
                    dutyStatus.binding.annotationOnDutyLayout.setVisibility(View.GONE);
                }
                break;
            case 3:
                ((AdminLogSubmissionFrag) target).adminLogActions.handleCloseClick();
                break;
            case 4:
                ((DeviceDiscoveryUSBFrag) target).usbActions.handleSearchClick();
                break;
            case 5:
                FuelPurchaseTypeFrag purchaseType = (FuelPurchaseTypeFrag) target;
                purchaseType.showDatePicker(purchaseType.dateButton);
                break;
            case 6:
                RequestLogsFrag frag = (RequestLogsFrag) target;
                Button button = frag.dateButton;
                Date date = frag.selectedDate;

                FragmentActivity activity = (BaseActivity) frag.getActivity();

                // The picker gets the screen's date button and current selection.
                // setCancelable(false) stops back or an outside touch from dismissing it, and it
                // is shown under the tag "date".
                DialogFragment picker = new DatePickerDialogFrag(button, date);
                picker.setCancelable(false);
                picker.show(activity.getSupportFragmentManager(), "date");
                break;
            case 7:
                ((RoadsideInspectionNoEldConnectionFrag) target).doRsiNoEldSelectedNext();
                break;
            case 8:
                ((TeamDriverEndDriverFrag) target).listener.validateAndEnd();
                break;
            // Reached for any type outside 0 to 8, including negatives, so target must then be an
            // UploadDiagnosticsFrag.
            default:
                ((UploadDiagnosticsFrag) target).actionsListener.handleUploadClick();
                break;
        }
    }
}
