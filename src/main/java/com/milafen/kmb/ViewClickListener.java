/*
 * Click listener whose kind picks both the action and the type that target is cast to. Kinds 0 to
 * 3 act on screens (DeviceDiscovery, EldEventEdit, Login, SelectDutyStatus). Kinds 4 to 9 and the
 * default act on fragments, mostly by forwarding to a listener the fragment holds. A target of the
 * wrong type throws ClassCastException on click.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.ComposeMessageFrag;
import com.milafen.kmb.fragments.DatePickerDialogFrag;
import com.milafen.kmb.fragments.DeviceDiscoveryUSBFrag;
import com.milafen.kmb.fragments.RequestLogsFrag;
import com.milafen.kmb.fragments.RodsEntryFrag;
import com.milafen.kmb.fragments.TeamDriverEndDriverFrag;
import com.milafen.kmb.fragments.UploadDiagnosticsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

import java.util.Date;

public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ViewClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                DeviceDiscovery discovery = (DeviceDiscovery) target;
                // When ELD hardware is already configured, the user must confirm before new
                // hardware is discovered. Otherwise the system is asked to enable Bluetooth, and
                // the result returns to the activity with request code 1.
                if (discovery.isEldConfigured()) {
                    discovery.showConfirmDialog(discovery, R.string.alertdiscoverneweldhardwaretitle,
                            discovery.getResources().getString(R.string.alertdiscoverneweldhardwaremessage),
                            new DiscoverNewHardwareListener(discovery));
                } else {
                    discovery.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
                }
                break;
            }
            case 1: {
                EldEventEdit edit = (EldEventEdit) target;
                // Ignore clicks while a previous update is still running
                if (!edit.isUpdating) {
                    // The flag is set before the steps and cleared after them.
                    // applySuggestedValues runs first so that the field, validation and button
                    // refreshes show the new values. suggestionClickCount goes up once for each
                    // accepted click.
                    edit.isUpdating = true;
                    edit.suggestionClickCount++;
                    edit.applySuggestedValues();
                    edit.refreshFields();
                    edit.refreshValidation();
                    edit.refreshButtons();
                    edit.isUpdating = false;
                }
                break;
            }
            case 2: {
                Login login = (Login) target;
                // The click does nothing when the config hides feature toggles.
                if (!login.config.hideFeatureToggles) {
                    // With FLAG_ACTIVITY_SINGLE_TOP, repeated taps reuse a
                    // FeatureToggle already on top instead of stacking another.
                    login.launchActivity(FeatureToggle.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                break;
            }
            case 3: {
                SelectDutyStatus status = (SelectDutyStatus) target;
                status.hideRequiredDriversAnnotation();
                // There are three outcomes. If the change is not allowed, a message is shown and
                // yard move is unchecked. If yard move is now on, hyrail and non-regulated are
                // switched off and the on-duty annotation is shown. If yard move is off, the
                // annotation is hidden.
                if (!status.canChangeDutyStatus()) {
                    // The dialog gets a title of 0 and a null click listener.
                    status.showMessageDialog(status, 0,
                            status.getString(R.string.personalconveyanceyardmovenotallowed), null);
                    status.binding.switchYardmove.setChecked(false);
                } else if (status.binding.switchYardmove.isChecked()) {
                    status.binding.switchHyrail.setChecked(false);
                    status.binding.switchNonreg.setChecked(false);
                    status.binding.annotationOnDutyLayout.setVisibility(View.VISIBLE);
                } else {
                    status.binding.annotationOnDutyLayout.setVisibility(View.GONE);
                }
                break;
            }
            case 4:
                ((AdminFrag) target).actionsListener.onActionButtonClick();
                break;
            case 5: {
                Fragment fragment = (ComposeMessageFrag) target;
                // The result comes back to this fragment's onActivityResult with request code 1.
                fragment.startActivityForResult(new Intent(fragment.getActivity(), MobileMessageSelectRecipient.class), 1);
                break;
            }
            case 6:
                ((DeviceDiscoveryUSBFrag) target).actionsListener.onDiscoverClick();
                break;
            case 7: {
                RequestLogsFrag frag = (RequestLogsFrag) target;
                Button button = frag.dateButton;
                Date date = frag.selectedDate;
                Date limitDate = frag.limitDate;
                // The host activity is cast to BaseActivity, so this fragment must be attached to
                // one. Only its FragmentActivity methods are used below.
                FragmentActivity activity = (BaseActivity) frag.getActivity();
                DialogFragment fragment = new DatePickerDialogFrag(button, date, limitDate);
                // The picker gets the button, the selected date and the limit date. Back presses
                // and outside touches cannot cancel it, and it is shown under the tag "date".
                fragment.setCancelable(false);
                fragment.show(activity.getSupportFragmentManager(), "date");
                break;
            }
            case 8:
                ((RodsEntryFrag) target).navigationListener.onLogoutRequested();
                break;
            case 9: {
                TeamDriverEndDriverFrag frag = (TeamDriverEndDriverFrag) target;
                frag.listener.onFinishClicked();
                break;
            }
            default:
                ((UploadDiagnosticsFrag) target).actionsListener.onUploadDiagnosticsClick();
                break;
        }
    }
}
