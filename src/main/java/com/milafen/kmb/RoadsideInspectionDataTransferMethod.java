/*
 * Lets a driver send a roadside-inspection data transfer file, either through onTransferRequested
 * or through onEmailEntered, which also sets isCanadian. Both callbacks store the choice, the
 * comment and the country flag in viewState, check the input, and then start a SaveTask through
 * startTransferTask. saveData reads viewState, asks the web service for the file over a 14-day or
 * 7-day window, saves the file through the TransferHelper and sets transferSucceeded.
 * onTaskFinished reads viewState and transferSucceeded to pick the result message, and confirming
 * that message returns to RodsEntry.
 */
package com.milafen.kmb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;
import android.view.Menu;

import com.milafen.kmb.fragments.RoadsideInspectionDataTransferMethodFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.datatransferfilestatus.DataTransferFileStatusService;
import com.milafen.kmbapi.proxydata.DataTransferFileStatus;
import com.milafen.kmbapi.proxydata.EldRegistrationInfo;
import com.milafen.kmbui.R;

import app.eld.mandate.NoteGenerator;
import controllers.TransferHelper;
import interfaces.RoadsideTransferMethodHost;
import app.rules.TransferMethod;
import app.state.SessionState;
import app.logs.LogSession;

import java.util.Date;

public class RoadsideInspectionDataTransferMethod extends BaseActivity implements
        RoadsideTransferMethodHost {

    /**
     * Holds the transfer choices so they survive activity recreation; onSaveInstanceState stores
     * it under the key VIEW_STATE, and onCreate or initContent read it back.
     */
    public static class ViewState implements Parcelable {

        /**
         * Starts at code 0, so a fresh state carries that code until a callback replaces it.
         */
        public TransferMethod transferMethod = new TransferMethod(0);

        /**
         * Set false by onTransferRequested and true by onEmailEntered; it picks the Canadian or US
         * branch in saveData and the message in onTaskFinished.
         */
        public boolean isCanadian;

        /**
         * Assigned only after onEmailEntered accepts an address, so it stays null on the
         * onTransferRequested path; the Canadian branch of saveData turns null into an empty
         * string.
         */
        public String emailAddress;

        public String comment;

        public static final Creator<ViewState> CREATOR = new Creator<ViewState>() {

            @Override
            public ViewState createFromParcel(Parcel source) {
                ViewState mActivityViewState = new ViewState(source);

                return mActivityViewState;
            }

            @Override
            public ViewState[] newArray(int size) {
                return new ViewState[size];
            }
        };

        /**
         * Reads the fields in exactly the order writeToParcel writes them: method code, comment,
         * email address, then the flag as an int. Changing one side without the other shifts every
         * later field.
         */
        public ViewState(Parcel source) {
            transferMethod = new TransferMethod(source.readInt());
            comment = source.readString();
            emailAddress = source.readString();
            // Any nonzero int reads as true; writeToParcel writes only 1 or 0.
            isCanadian = source.readInt() != 0;
        }

        public ViewState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the code is written, so the restored TransferMethod is rebuilt from that int
            // alone.
            dest.writeInt(transferMethod.code);
            dest.writeString(comment);
            dest.writeString(emailAddress);
            dest.writeInt(isCanadian ? 1 : 0);
        }
    }

    /**
     * Shared by the two callbacks, saveData and onTaskFinished; it is replaced on each onCreate
     * and initContent.
     */
    public ViewState viewState;

    /**
     * Also installed as the base controller in initController; saveData and the callbacks use it
     * for the current user, the network state, and saving and sending the file.
     */
    public final TransferHelper sessionHolder = new TransferHelper();

    public static final int DEFAULT_STATE = 0;

    /**
     * Set only by saveData after a nonempty response; onTaskFinished reads it when the transfer
     * code is not 0.
     */
    public boolean transferSucceeded = false;

    /**
     * Cleared at the start of each onEmailEntered call, then set to the message of the first check
     * that fails.
     */
    public String emailError;

    @Override
    public final void initController() {
        this.controller = this.sessionHolder;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // define the content for this activity
        setContentView(R.layout.baselayout);

        taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);

        // A null bundle means a first start, so defaults are used; otherwise the state written by
        // onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            viewState = new ViewState();
        } else {
            viewState = savedInstanceState.getParcelable("VIEW_STATE");
        }

        loadContentFragment(new RoadsideInspectionDataTransferMethodFrag(), false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // put the member variables for this class into the bundle so the next OnCreate will have them
        outState.putParcelable("VIEW_STATE", viewState);
    }

    /**
     * After preparing the content view, does the same restore as onCreate and loads a new copy of
     * the fragment.
     */
    @Override
    public final void initContent(Bundle savedInstanceState) {
        prepareContentView();

        if (savedInstanceState == null) {
            viewState = new ViewState();
        } else {
            viewState = savedInstanceState.getParcelable("VIEW_STATE");
        }

        loadContentFragment(new RoadsideInspectionDataTransferMethodFrag(), false);
    }


    /**
     * Fetches the transfer file from the web service and stores it; returns true only when the
     * response decodes to a nonempty string. The Canadian branch uses a 14-day window and adds the
     * trimmed email address and the connection flag as extra query parameters; the US branch uses
     * 7 days.
     */
    @Override
    public final boolean saveData() {
        LogSession currentUser = sessionHolder.getCurrentUser();
        NoteGenerator noteGenerator = new NoteGenerator();
        String resultXml;
        if (viewState.isCanadian) {

            TransferMethod mTransferMethod = viewState.transferMethod;
            String comment = viewState.comment;

            EldRegistrationInfo canadianEldRegistrationInfo = noteGenerator.getRegistrationInfo(SessionState.getString(com.milafen.kmbapi.R.string.country_code_cd));
            String canadianEldIdentifier;
            // Without registration info the identifier falls back to a not-found string resource,
            // so the query still carries an identifier value.
            if (canadianEldRegistrationInfo == null) {
                canadianEldIdentifier = SessionState.getString(com.milafen.kmbapi.R.string.eld_registration_cd_not_found);
            } else {
                canadianEldIdentifier = canadianEldRegistrationInfo.getEldIdentifier();
            }

            String primaryEmailAddress = viewState.emailAddress;
            String mailAddress = primaryEmailAddress;

            // Formatted with %s, so the URL holds true or false.
            boolean isPowerUnitConnected = EldConnection.isConnected();

            // Only the local copy gets the code 0 default, and it is used for the URL; the branch
            // taken after success reads viewState.transferMethod itself.
            if (mTransferMethod == null) {
                mTransferMethod = new TransferMethod(0);
            }
            // The window ends at the start of the current log day in the rule set's time zone, and
            // startDate moves 14 days back from there; for a log day D the request covers D minus
            // 14 up to the start of D.
            Date endDate = EmployeeLogEldUtils.getStartOfDay(DateFormats.getCurrentLogDate(currentUser.ruleSet.getTimeZone()), currentUser.ruleSet);

            // 14 days for Canada
            Date startDate = DateFormats.addDays(endDate, -14);

            // Nulls become empty strings and whitespace is trimmed before URL encoding, so a null
            // comment goes out as an empty parameter rather than the text null.
            String safeComment = comment == null ? "" : comment.trim();
            String safeEldIdentifier = canadianEldIdentifier == null ? "" : canadianEldIdentifier.trim();
            String safeMailAddress = mailAddress == null ? "" : mailAddress.trim();

            RestWebServiceHelper restWebServiceHelper = new RestWebServiceHelper();

            String url = RestWebServiceHelper.prepareUrl(String.format(
                    "%s/GetCanadianDataTransferRoadsideFile?transferMethod=%d&startDate=%s&endDate=%s&comment=%s&eldIdentifier=%s&sendToEmailAddress=%s&isConnectedToEld=%s",
                    restWebServiceHelper.baseUrl,
                    mTransferMethod.code,
                    DateFormats.SERVICE_DATE_FORMAT.format(startDate),
                    DateFormats.SERVICE_DATE_FORMAT.format(endDate),
                    RestWebServiceHelper.urlEncode(safeComment),
                    RestWebServiceHelper.urlEncode(safeEldIdentifier),
                    RestWebServiceHelper.urlEncode(safeMailAddress),
                    isPowerUnitConnected));

            try {
                // Runs synchronously. The payload is JSON holding one string, which gson unwraps
                // into the file text. Any exception from the request or the parsing is logged and
                // leaves resultXml null.
                String servicePayload = restWebServiceHelper.executeRequest(45000, url, null);

                // deserialize response
                resultXml = restWebServiceHelper.gson.fromJson(servicePayload, String.class);
            } catch (Exception x) {
                ErrorLogger.logError(null, x);
                resultXml = null;
            }
        } else {
            TransferMethod mTransferMethod = viewState.transferMethod;
            String comment = viewState.comment;

            EldRegistrationInfo mRegistrationInfo = noteGenerator.getRegistrationInfo(SessionState.getString(com.milafen.kmbapi.R.string.country_code_us));
            String eldIdentifier;
            if (mRegistrationInfo == null) {
                eldIdentifier = SessionState.getString(com.milafen.kmbapi.R.string.eld_registration_us_not_found);
            } else {
                eldIdentifier = mRegistrationInfo.getEldIdentifier();
            }

            if (mTransferMethod == null) {
                mTransferMethod = new TransferMethod(0);
            }
            // Same window as the Canadian branch, but 7 days long: D minus 7 up to the start of D.
            Date endDate = EmployeeLogEldUtils.getStartOfDay(DateFormats.getCurrentLogDate(currentUser.ruleSet.getTimeZone()), currentUser.ruleSet);

            // 7 days for the US
            Date startDate = DateFormats.addDays(endDate, -7);

            String safeComment = comment == null ? "" : comment.trim();
            String safeEldIdentifier = eldIdentifier == null ? "" : eldIdentifier.trim();

            RestWebServiceHelper restWebServiceHelper = new RestWebServiceHelper();

            // Unlike the Canadian URL, this request carries no email address and no connection
            // flag.
            String url = RestWebServiceHelper.prepareUrl(String.format(
                    "%s/GetDataTransferRoadsideFile?transferMethod=%d&startDate=%s&endDate=%s&comment=%s&eldIdentifier=%s",
                    restWebServiceHelper.baseUrl,
                    mTransferMethod.code,
                    DateFormats.SERVICE_DATE_FORMAT.format(startDate),
                    DateFormats.SERVICE_DATE_FORMAT.format(endDate),
                    RestWebServiceHelper.urlEncode(safeComment),
                    RestWebServiceHelper.urlEncode(safeEldIdentifier)));

            try {
                String servicePayload = restWebServiceHelper.executeRequest(45000, url, null);

                // deserialize response
                resultXml = restWebServiceHelper.gson.fromJson(servicePayload, String.class);

            } catch (Exception x) {
                ErrorLogger.logError(null, x);
                resultXml = null;
            }
        }
        // transfer succeeded
        boolean isDataTransferSuccessful = (resultXml != null && !resultXml.isEmpty());

        // Null and empty both count as failure, so an exception, an empty body or a JSON null all
        // skip saving and return false.
        if (isDataTransferSuccessful) {
            // Code 0 saves the file with method 0 and marks success at once; any other code saves
            // it with method 1 and then sends it.
            if (viewState.transferMethod.code == 0) {
                transferSucceeded = true;
                sessionHolder.saveTransferFile(resultXml, new TransferMethod(0), viewState.isCanadian);

                //Mark start for status checking
                Intent dtfsSrvcIntent;
                // The status service is started from the activity held in SessionState, not from
                // this instance.
                Context context = SessionState.getInstance().getActivity();
                dtfsSrvcIntent = new Intent(context, DataTransferFileStatusService.class);
                context.startService(dtfsSrvcIntent);

            } else {
                // Every nonzero code is saved as TransferMethod(1) here, whatever code the user
                // chose.
                TransferMethod email = new TransferMethod(1);
                DataTransferFileStatus savedDataTransferFileStatus = sessionHolder.saveTransferFile(resultXml, email, viewState.isCanadian);
                // Canadian transfers go through the email transfer task and US ones through the
                // general transfer task; both receive the saved status record.
                if (viewState.isCanadian) {
                    sessionHolder.sendEmailTransfer(savedDataTransferFileStatus, sessionHolder.createEmailTransferTask(email, resultXml), true);
                } else {
                    sessionHolder.sendTransfer(savedDataTransferFileStatus, sessionHolder.createTransferTask(email, resultXml), true);
                }
                // Read from the saved status after the send call, so it reflects what
                // sendEmailTransfer or sendTransfer recorded.
                transferSucceeded = savedDataTransferFileStatus.isTransferSuccessful();
            }
        }
        // Returned whether or not the later send succeeded; that outcome is reported only through
        // transferSucceeded.
        return isDataTransferSuccessful;
    }

    /**
     * A new SaveTask is made for each transfer and replaces any earlier one in taskHolder.
     */
    public final void startTransferTask() {
        taskHolder.saveTask = new SaveTask(this);
        taskHolder.saveTask.execute();
    }

    /**
     * On success, code 0 picks a message by country and any other code picks one by
     * transferSucceeded. Only the success dialog carries the listener that returns to RodsEntry,
     * so after a failure the user stays on this screen.
     */
    @Override
    public final void onTaskFinished(boolean success) {
        if (success) {
            String popupMessage;
            if (viewState.transferMethod.code == 0) {
                if (viewState.isCanadian) {
                    popupMessage = getString(R.string.roadside_data_transfer_canadian_email_sent_message);
                } else {
                    popupMessage = getString(R.string.roadside_data_transfer_email_sent_message);
                }
            } else {
                if (transferSucceeded) {
                    popupMessage = getString(R.string.roadside_data_transfer_success_message);
                } else {
                    popupMessage = getString(R.string.roadside_data_transfer_web_service_failure_message);
                }
            }

            TransferConfirmListener transferConfirmListener = new TransferConfirmListener();

            showMessageDialog(this, null, popupMessage, transferConfirmListener);
        } else {
            String popupMessage = getString(R.string.roadside_data_transfer_failure_message);

            showMessageDialog(this, popupMessage);
        }
    }

    public final class TransferConfirmListener extends BaseActivity.BaseDialogClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);

            // no matter what click (ok), return to RODS entry after dialog completed
            RoadsideInspectionDataTransferMethod.this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Records the choice and forces isCanadian false, then checks the network before anything
     * else. An empty comment asks for confirmation through listeners that receive this activity,
     * and a nonempty one starts the transfer at once.
     */
    @Override
    public final void onTransferRequested(TransferMethod transferMethod, String comment) {
        viewState.transferMethod = transferMethod;
        viewState.comment = comment;
        viewState.isCanadian = false;


        // Check if there is network communication, if not give an error message
        if (!sessionHolder.getIsNetworkAvailable()) {
            String noNetwork = getString(R.string.no_network_connection);
            showMessageDialog(this, noNetwork);
        } else {
            if (GeneralUtilsKt.isNullOrEmpty(comment)) {
                showConfirmDialog(this, R.string.no_comment_in_data_transfer_file_title, getString(R.string.no_comment_on_data_transfer_file_message), R.string.btnTransferFile, new RoadsideTransferMethodListener(this), R.string.btnTransferFileCancel, new RoadsideTransferCancelListener(this));
            } else {
                startTransferTask();
            }
        }
    }

  @Override
  public final void onEmailEntered(TransferMethod transferMethod, String comment, String emailAddress) {
    viewState.transferMethod = transferMethod;
    viewState.comment = comment;
    viewState.isCanadian = true;

    boolean hasValidEmail = true;
    emailError = "";
    // Precondition: emailAddress must be non-null, since it is trimmed before any check.
    emailAddress = emailAddress.trim();

    // Checks run in order and stop at the first failure: empty after trimming, then the platform
    // email pattern, then the network. For example, an input of only spaces trims to empty and
    // shows the enter-address message.
    if (emailAddress.length() == 0) {
      emailError = getString(R.string.msgenteremailaddress);
      hasValidEmail = false;
    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
      emailError = getString(R.string.msgemailaddressformat);
      hasValidEmail = false;
    } else if (!sessionHolder.getIsNetworkAvailable()) {
      emailError = getString(R.string.no_network_connection);
      hasValidEmail = false;
    }

    if (hasValidEmail) {
      // Only a trimmed, accepted address is stored; a rejected one never reaches viewState.
      viewState.emailAddress = emailAddress;
      if (GeneralUtilsKt.isNullOrEmpty(comment)) {
        showConfirmDialog(this, R.string.no_comment_in_data_transfer_file_title, getString(R.string.no_comment_on_data_transfer_file_message), R.string.btnTransferFile, new RoadsideTransferMethodListener(this), R.string.btnTransferFileCancel, new RoadsideTransferCancelListener(this));
      } else {
        startTransferTask();
      }
    } else {
      // On failure nothing is started, and the single message shown comes from emailError.
      showMessageDialog(this, emailError);
    }
  }

    @Override
    public final String getActionItems() {
        return getString(R.string.roadside_data_transfer_actionitems);
    }

    /**
     * Only result code 0 goes back to RodsEntry and clears the activities above it; other codes
     * leave this screen open.
     */
    @Override
    public final void onDialogResult(int dialogResultCode) {
        if (dialogResultCode == 0) {
            launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /**
     * Cancelling returns to RodsEntry in the same way.
     */
    @Override
    public final void onTransferCancelled() {
        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
