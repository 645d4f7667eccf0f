/*
 * Dispatches one view click by a mode number set at construction, casting the stored object to the
 * screen or fragment that mode expects. Most modes forward to a single method on that object. Mode
 * 1 cancels a password screen, mode 2 picks the annotation prompt for the personal conveyance
 * checkbox, and mode 8 opens team driver reassignment for the selected event. Mode 9 validates and
 * submits a malfunction report, mode 13 may open the switch-user screen, and any other unlisted
 * mode hands the click to a time picker.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.milafen.kmb.fragments.AdditionalHoursEditFrag;
import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.ConsoleDumpFrag;
import com.milafen.kmb.fragments.EDVIRInspectionCategoryFrag;
import com.milafen.kmb.fragments.EldEventEditFrag;
import com.milafen.kmb.fragments.MalfunctionReportToFleetAdminFrag;
import com.milafen.kmb.fragments.ReviewEditRequestsFrag;
import com.milafen.kmb.fragments.RodsEntryFrag;
import com.milafen.kmb.fragments.TeamDriverNextStepFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.TimeWithSecondsPicker;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.Date;

import app.eld.mandate.LogEntryController;
import app.state.SessionState;

public final class ViewClickHandler4 implements View.OnClickListener {
    /**
     * Selects the case in onClick; it must match the runtime type of used, or the cast throws
     * ClassCastException when the view is clicked.
     */
    public final int comment;
    public final Object used;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        String str;
        boolean valid = false;
        switch (this.comment) {
            case 0:
                ((DeviceDiscovery) this.used).updateDefaultSelection();
                return;
            case 1:
                Password password = (Password) this.used;
                password.getIntent().putExtra("isAuthenticated", false);
                // Result code 0 is Activity.RESULT_CANCELED; it is returned with isAuthenticated
                // false on the screen's own intent.
                password.setResult(0, password.getIntent());
                password.finish();
                return;
            case 2:
                RodsNewStatus rodsNewStatus = (RodsNewStatus) this.used;
                // The two blocking cases come first, and each unchecks the box and shows its
                // message, so a blocked change never reaches the annotation branches.
                if (rodsNewStatus.isOtherDutyStatusChange) {
                    rodsNewStatus.views.rnsChkauthorizepersonalconveyance.setChecked(false);
                    rodsNewStatus.showMessageDialog(rodsNewStatus, 0, rodsNewStatus.getString(com.milafen.kmbui.R.string.personalconveyanceyardmovenotallowed), null);
                    return;
                } else if (rodsNewStatus.hasPendingWarning) {
                    rodsNewStatus.views.rnsChkauthorizepersonalconveyance.setChecked(false);
                    rodsNewStatus.showMessageDialog(rodsNewStatus, 0, rodsNewStatus.getString(com.milafen.kmbui.R.string.personalconveyancelimitexceeded), null);
                    return;
                } else if (rodsNewStatus.views.rnsChkauthorizepersonalconveyance.isChecked() && !SessionState.getInstance().eldConnected) {
                    rodsNewStatus.showRequiredDriversAnnotation();
                    return;
                } else if (rodsNewStatus.views.rnsChkauthorizepersonalconveyance.isChecked() && SessionState.getInstance().eldConnected) {
                    rodsNewStatus.showRequiredDriversAnnotation();
                    return;
                } else {
                    rodsNewStatus.showOptionalAnnotation();
                    // An unchecked box removes the flags and hides the panel.
                    rodsNewStatus.views.rnsLinearLayoutAnnotation.setVisibility(View.GONE);
                    return;
                }
            case 3:
                AdditionalHoursEditFrag additionalHoursEditFrag = (AdditionalHoursEditFrag) this.used;
                // Modes 3 and 6 both open a time picker bound to a button of their fragment.
                additionalHoursEditFrag.showTimePicker(additionalHoursEditFrag.beginTimeButton);
                return;
            case 4:
                ((AdminFrag) this.used).adminActions.onAdminButtonClick();
                return;
            case 5:
                ((AdminLogSubmissionFrag) this.used).adminLogActions.resetRoutePositionSubmissions();
                return;
            case 6:
                ConsoleDumpFrag consoleDumpFrag = (ConsoleDumpFrag) this.used;
                consoleDumpFrag.showTimePicker(consoleDumpFrag.timeButton);
                return;
            case 7:
                EDVIRInspectionCategoryFrag.InspectionCategoryListener inspectionCategoryListener = ((EDVIRInspectionCategoryFrag) this.used).listener;
                // A fragment with no listener ignores the click.
                if (inspectionCategoryListener != null) {
                    inspectionCategoryListener.onFinish();
                    return;
                }
                return;
            case 8:
                EldEventEditFrag eldEventEditFrag = (EldEventEditFrag) this.used;
                EldEventEdit eldEventEdit = (EldEventEdit) eldEventEditFrag.getActivity();
                Bundle bundle = new Bundle();
                bundle.putInt("employeeLogKey", eldEventEdit.employeeLogKey);
                // The selected index picks a Pair whose first element is the event; its primary
                // key is narrowed to int and its date is formatted as the start time, while the
                // end time comes from the activity.
                bundle.putInt("eldEventKey", (int) ((EmployeeLogEldEvent) ((Pair) eldEventEdit.events.get(eldEventEdit.selectedIndex)).first).getPrimaryKey());
                bundle.putString("eventStartTime", DateFormats.dateTimeFormat.format(((EmployeeLogEldEvent) ((Pair) eldEventEdit.events.get(eldEventEdit.selectedIndex)).first).getEventDateTime()));
                bundle.putString("eventEndTime", DateFormats.dateTimeFormat.format(eldEventEdit.getEventEndTime()));
                eldEventEdit.launchActivity(EldEventTeamDriverReassign.class, bundle);
                return;
            case 9:
                MalfunctionReportToFleetAdminFrag malfunctionReportToFleetAdminFrag = (MalfunctionReportToFleetAdminFrag) this.used;
                checks: {
                    // Location is required only while its panel is shown; an
                    // empty value leaves valid false and skips the time check.
                    if (malfunctionReportToFleetAdminFrag.actualLocationPanel.getVisibility() == View.VISIBLE) {
                        if (malfunctionReportToFleetAdminFrag.actualLocationEdit.getText().length() == 0) {
                            malfunctionReportToFleetAdminFrag.errorText.setText(Html.fromHtml("<b>Location</b> is required."));
                            malfunctionReportToFleetAdminFrag.errorText.setVisibility(View.VISIBLE);
                            break checks;
                        }
                        malfunctionReportToFleetAdminFrag.errorText.setVisibility(View.GONE);
                    }
                    // An empty time field is accepted, and so is text that parseTimeOnCurrentDate
                    // returns null for; any other time must be earlier than the current home
                    // terminal clock time.
                    if (TextUtils.isEmpty(malfunctionReportToFleetAdminFrag.timeNoticedButton.getText())) {
                        valid = true;
                    } else {
                        Date noticedTime = malfunctionReportToFleetAdminFrag.parseTimeOnCurrentDate(malfunctionReportToFleetAdminFrag.timeNoticedButton.getText().toString());
                        if (noticedTime == null) {
                            valid = true;
                        } else if (malfunctionReportToFleetAdminFrag.methods.getController().getCurrentClockHomeTerminalTime().compareTo(noticedTime) < 1) {
                            malfunctionReportToFleetAdminFrag.errorText.setText(Html.fromHtml("<b>Time Noticed</b> cannot be in the future."));
                            malfunctionReportToFleetAdminFrag.errorText.setVisibility(View.VISIBLE);
                        } else {
                            malfunctionReportToFleetAdminFrag.errorText.setVisibility(View.GONE);
                            valid = true;
                        }
                    }
                }
                // valid stays false only after a location or time error, and both of those have
                // already been written to errorText.
                if (!valid) {
                    return;
                }
                // The text is parsed again here, so timeNoticed may be null in the cases accepted
                // above.
                Date timeNoticed = malfunctionReportToFleetAdminFrag.parseTimeOnCurrentDate(malfunctionReportToFleetAdminFrag.timeNoticedButton.getText().toString());
                String location = malfunctionReportToFleetAdminFrag.actualLocationEdit.getText().toString();
                // An empty comment is sent as null rather than an empty string; location is sent
                // as typed, even when its panel is hidden.
                if (!TextUtils.isEmpty(malfunctionReportToFleetAdminFrag.commentEdit.getText())) {
                    str = malfunctionReportToFleetAdminFrag.commentEdit.getText().toString();
                } else {
                    str = null;
                }
                malfunctionReportToFleetAdminFrag.actions2.submitReport(location, str, timeNoticed);
                return;
            case 10:
                ((ReviewEditRequestsFrag) this.used).controller.onReviewClicked();
                return;
            case 11:
                ((RodsEntryFrag) this.used).navigationListener.viewCurrentLog();
                return;
            case 12:
                ((TeamDriverNextStepFrag) this.used).listener.returnToRodsEntry();
                return;
            case 13:
                BaseActivity baseActivity = (BaseActivity) this.used;
                LogEntryController logEntryController = new LogEntryController();
                boolean teamDriving = logEntryController.isTeamDriving();
                boolean coDriverLoggedIn = logEntryController.isCoDriverLoggedIn();
                // Switch-user opens unless team driving is on and a co-driver is logged in; in
                // that case the click does nothing.
                if (!teamDriving || !coDriverLoggedIn) {
                    baseActivity.launchActivity(SwitchUser.class);
                    return;
                }
                return;
            default:
                // Every mode not listed above, including negative values, goes to the time
                // picker's click handler.
                TimeWithSecondsPicker.handleClick((TimeWithSecondsPicker) this.used, view);
                return;
        }
    }

    public ViewClickHandler4(Object obj, int i) {
        this.comment = i;
        this.used = obj;
    }
}
