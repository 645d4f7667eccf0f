/*
 * Click listener that maps a kind to one of eight screen actions, and each case first casts target
 * to the fragment or activity that kind expects. The actions include returning an inspection
 * result, requesting a GPS fix, filtering by the event type chosen in a spinner, stepping back one
 * date, moving to the next inspection category, saving toggles and closing a USB service
 * connection. Most cases only read state the target already holds, such as its view model, binding
 * or listener, and then return at once.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminMissingDataMalfunctionFrag;
import com.milafen.kmb.fragments.DateSelectorFrag;
import com.milafen.kmb.fragments.EDVIRInspectionPointsFrag;
import com.milafen.kmb.fragments.FeatureToggleFrag;
import com.milafen.kmb.fragments.USBTetheredConfigFrag;

import events.EventType;
import presenter.DiagnosticPresenter;
import app.state.SessionState;

// Runs one of several click actions, chosen by kind.
public final class FragmentClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EDVIRInspectionPicturesActivity picturesActivity = (EDVIRInspectionPicturesActivity) this.target;
                // The result sets CLEAR to false, and the notes are copied from the input box into
                // the inspection before it is added as an extra, so the returned inspection
                // carries the typed text.
                Intent intentResults = new Intent();
                intentResults.putExtra("CLEAR", false);
                picturesActivity.viewModel.inspectionRef.notes = picturesActivity.binding.input.getText().toString();
                intentResults.putExtra("EDVIR_UNIT_INSPECTION", picturesActivity.viewModel.inspectionRef);
                // -1 is Activity.RESULT_OK; finishing right after this returns the intent to the
                // calling activity.
                picturesActivity.setResult(-1, intentResults);
                picturesActivity.finish();
                return;
            case 1:
                RodsNewStatus newStatus = (RodsNewStatus) this.target;
                // A new GpsStatusListener wrapping this RodsNewStatus receives the location
                // result.
                newStatus.statusHelper.requestLocation(new GpsStatusListener(newStatus));
                return;
            case 2:
                ((AdminFrag) this.target).adminActions.onOptionSelected();
                return;
            case 3:
                AdminMissingDataMalfunctionFrag malfunctionFrag = (AdminMissingDataMalfunctionFrag) this.target;
                DiagnosticPresenter pres = malfunctionFrag.presenter;
                // type stays null when the spinner is missing or nothing is selected, and that
                // null is then passed to filterByEventType.
                EventType type = null;
                if (malfunctionFrag.eventTypeSpinner != null) {
                    if (malfunctionFrag.eventTypeSpinner.getSelectedItem() != null) {
                        String selected = (String) malfunctionFrag.eventTypeSpinner.getSelectedItem();
                        EventType defaultType = EventType.DutyStatusChange;
                        String[] stringList = SessionState.getResources().getStringArray(EventType.ARRAYID);
                        int i = 0;
                        // Linear search over the resource array: the first exact match at index i
                        // maps to EventType value i + 1, so the third entry (i = 2) gives
                        // fromValue(3). If the end is reached with no match it throws, so the
                        // spinner's items have to come from this same array.
                        while (true) {
                            if (i >= stringList.length) {
                                throw new IllegalArgumentException("Enum value undefined");
                            } else if (selected.compareTo(stringList[i]) == 0) {
                                type = EventType.fromValue(i + 1);
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                }
                pres.filterByEventType(type);
                return;
            case 4:
                DateSelectorFrag dateFrag = (DateSelectorFrag) this.target;
                int position = dateFrag.binding.dateSpinner.getSelectedItemPosition();
                // At position 0 there is no earlier entry and nothing happens; otherwise the
                // spinner and the report both move back one step, so position 3 selects and
                // reports 2.
                if (position > 0) {
                    dateFrag.binding.dateSpinner.setSelection(position - 1);
                    dateFrag.report(position - 1);
                    return;
                }
                return;
            case 5:
                EDVIRInspectionPointsFrag pointsFrag = (EDVIRInspectionPointsFrag) this.target;
                // With no listener attached, the click is ignored.
                if (pointsFrag.listener != null) {
                    pointsFrag.listener.onCategorySelected(pointsFrag.viewModel.nextCategory);
                    return;
                }
                return;
            case 6:
                ((FeatureToggleFrag) this.target).saveToggles();
                return;
            default:
                USBTetheredConfigFrag configFrag = (USBTetheredConfigFrag) this.target;
                USBTetheredConfig activity = (USBTetheredConfig) configFrag.getActivity();
                // The fragment here is read from the activity's configFragment field, and its UI
                // task is posted only while that fragment is attached to an activity.
                Fragment fragment = activity.configFragment;
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new UiTask(fragment, 3));
                }
                if (activity.usbService != null) {
                    activity.usbService.disconnect();
                }
                // serviceBound guards the unbind and is then reset, so a second click does not
                // unbind again; Android throws if an unbound service is unbound.
                if (activity.serviceBound) {
                    activity.unbindService(activity.serviceConnection);
                    activity.serviceBound = false;
                    return;
                }
                return;
        }
    }

    public FragmentClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
