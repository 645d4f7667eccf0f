/*
 * Routes a view click to one of thirteen actions chosen by the integer type given at construction,
 * casting target to the screen class that action needs. Most cases only forward to a method on
 * that screen or its helper object. The larger ones step back through additional-hours events,
 * clear a selected data diagnostic, build and send a message reply, and write a command to a
 * tethered USB device and show its reply. Types 0 to 11 have their own cases and every other value
 * falls to the Wi-Fi connect case, so a mismatched target throws ClassCastException on click.
 */
package com.milafen.kmb;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.AdminMalfunctionAndDataDiagnosticFrag;
import com.milafen.kmb.fragments.FeatureToggleFrag;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmb.fragments.RoadsideInspectionDataTransferFrag;
import com.milafen.kmb.fragments.SwitchUserFrag;
import com.milafen.kmb.fragments.USBTetheredConfigFrag;
import com.milafen.kmb.fragments.WifiSettingsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.proxydata.MobileMessage;
import com.milafen.kmbui.R;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.logs.LogSession;
import model.MessageGroup;
import presenter.DiagnosticPresenter;
import app.rules.DataDiagnostic;
import app.rules.EventOrigin;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.viewmodel.MessageViewModel;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public MultiActionClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                final AdditionalHours hours = (AdditionalHours) target;
                // A click while busy is set is ignored. The view model's index is lowered before
                // the buttons are updated and the event is loaded, so all of them see the previous
                // position; for example, 5 becomes 4.
                if (!hours.busy) {
                    hours.busy = true;
                    hours.viewModel.currentIndex--;
                    hours.hideKeyboard();
                    hours.updateNavButtons();
                    hours.hideMessages();
                    hours.loadCurrentEvent();
                    hours.busy = false;
                }
                break;
            case 1:
                final CertifyLogs logs = (CertifyLogs) target;
                logs.checkAndSubmit();
                break;
            case 2:
                final RodsNewStatus status = (RodsNewStatus) target;
                RodsNewStatus instance = RodsNewStatus.instance;
                status.checkAndSave();
                break;
            case 3:
                final UnidentifiedELDEvents events = (UnidentifiedELDEvents) target;
                // The new SaveTask is stored on taskHolder before it starts, so the activity holds
                // the running task.
                events.taskHolder.saveTask = new SaveTask(events);
                events.taskHolder.saveTask.execute(new Void[0]);
                break;
            case 4:
                ((AdminFrag) target).adminActions.handleDoneClick();
                break;
            case 5:
                ((AdminLogSubmissionFrag) target).adminLogActions.resetEmployeeLogProvisionSubmissions();
                break;
            case 6:
                AdminMalfunctionAndDataDiagnosticFrag diag = (AdminMalfunctionAndDataDiagnosticFrag) target;
                DiagnosticPresenter presenter2 = diag.presenter;
                final AdapterView spinner = diag.dataDiagnosticSpinner;
                DataDiagnostic selected = null;
                // With no spinner, handleClearClick receives null instead of a selection.
                if (spinner != null) {
                    selected = (DataDiagnostic) spinner.getSelectedItem();
                }
                presenter2.handleClearClick(selected);
                break;
            case 7:
                ((FeatureToggleFrag) target).listener.onResetRequested();
                break;
            case 8:
                final MessageDetailsFrag details = (MessageDetailsFrag) target;
                // Only a zero-length reply counts as missing; a body of spaces passes and is sent
                // as typed.
                final boolean isMissingContent = details.replyBodyEdit.getText().toString().length() == 0;
                boolean flowsSuccessfully = true;
                if (isMissingContent) {
                    final Context context = details.getContext();

                    // The alert needs a context, so a detached fragment shows nothing, but
                    // flowsSuccessfully still becomes false and the send is blocked.
                    if (context != null) {
                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                        b.setTitle(R.string.additional_fields_required_dialog_title);
                        b.setMessage(R.string.msg_message_body_is_required);
                        b.setPositiveButton(R.string.btnok, null);
                        AlertDialog dialog = b.create();

                        dialog.show();
                    }
                    flowsSuccessfully = false;
                }
                if (flowsSuccessfully) {
                    // getValue gives null when the LiveData holds no value yet; in that case
                    // nothing is sent and the typed reply stays in the field.
                    LiveData<MessageGroup> groups = details.viewModel.loadMessages(details.groupId);

                    MessageGroup group = groups.getValue();
                    if (group != null) {
                        LogSession ls = SessionState.getInstance().getCurrentUser();
                        MessageViewModel viewModel = details.viewModel;
                        // Both the sender id and, later, the sender name come from the driver of
                        // the current session.
                        String senderId = ls.driver.employeeId;

                        String messageBody = details.replyBodyEdit.getText().toString();
                        MobileMessage message = new MobileMessage();
                        message.setMobileMessageId(UUID.randomUUID().toString());
                        MobileMessage latest = group.getLatestMessage();
                        // Thread and subject come from the latest message; the thread falls back
                        // to 0 when there is none.
                        message.setThreadId(latest != null ? latest.getThreadId() : 0);
                        message.setMessageSourceEnum(EventOrigin.MobileReply);
                        message.setSenderId(senderId);
                        // With no first message, the recipient id and name stay unset.
                        MobileMessage first = group.getFirstMessage();
                        // The reply goes to the other side of the conversation: the sender of a
                        // first message that came from Encompass, else that message's recipient.
                        if (first != null) {
                            message.setRecipientId(first.isEncompassOriginated() ? first.getSenderId() : first.getRecipientId());
                            message.setRecipientName(first.isEncompassOriginated() ? first.getSenderDisplayName() : first.getRecipientDisplayName());
                        }
                        MobileMessage latestForSubject = group.getLatestMessage();
                        // The subject is null when the group has no latest message.
                        message.setSubject(latestForSubject != null ? latestForSubject.getSubject() : null);
                        message.setBody(messageBody);
                        DateTime now = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
                        DateTimeZone utc = DateTimeZone.UTC;
                        // The created date is stored in UTC; the reply is not submitted yet.
                        message.setCreateDateUtc(now.withZone(utc));
                        message.setSubmitted(false);
                        message.setSenderName(ls.driver.name);
                        message.setGroupId(group.getGroupId());
                        // Saving and sending run on SendMessageTask, and the reply field is reset
                        // at once without waiting for the result.
                        new MessageViewModel.SendMessageTask(viewModel).execute(new MobileMessage[]{message});
                        details.resetReply();
                    }
                }
                break;
            case 9:
                final BaseFragment info = (RoadsideInspectionDataTransferFrag) target;
                info.navigateTo(RoadsideInspectionHelp.class, null);
                break;
            case 10:
                ((SwitchUserFrag) target).listener.applyDriverSwitch();
                break;
            case 11:
                final USBTetheredConfigFrag frag2 = (USBTetheredConfigFrag) target;
                // Nothing is written when the activity has no USB service. getActivity is cast to
                // USBTetheredConfig at each use, so the fragment must be attached to that
                // activity.
                if (((USBTetheredConfig) frag2.getActivity()).usbService != null) {
                    // The string is converted with the platform default charset, then framed by
                    // StringHelpers.frameCommand (a backslash, the bytes, CR) before writing.
                    byte[] commandBytes = "0effff00".getBytes();
                    commandBytes = StringHelpers.frameCommand(commandBytes);
                    ((USBTetheredConfig) frag2.getActivity()).usbService.writeBytes(commandBytes);
                    try {
                        // The reply is read straight after the write. A null read appends nothing;
                        // otherwise the bytes are decoded as UTF-8 and appended.
                        byte[] response = ((USBTetheredConfig) frag2.getActivity()).usbService.readBytes();
                        if (response != null) {
                            String r = new String(response, "UTF-8");
                            frag2.appendResponse(r);
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            // Reached for any type outside 0 to 11, including negatives.
            default:
                ((WifiSettingsFrag) target).wifiSettingsActions.handleConnectClick();
                break;
        }
    }
}
