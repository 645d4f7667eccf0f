package com.milafen.kmbapi.proxydata;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import app.rules.TransferMethod;

/**
 * A roadside data-transfer file that the back end built for the driver, and what is known of its
 * delivery: the transfer method (0 e-mail, 1 web service), whether it is a Canadian file, and
 * the status the back end last reported for it. DataTransferFileStatusService keeps these and
 * asks the back end until each file is settled.
 */
public class DataTransferFileStatus extends ProxyBase {

    /** Status code the back end gives for a file it has accepted. */
    public static final int STATUS_ACCEPTED = 1;

    /** Status code the back end gives while a file is still pending (or unknown to it). */
    public static final int STATUS_PENDING = 0;

    private String fileName;
    private TransferMethod transferMethod = new TransferMethod(0);
    private boolean isCanadian;
    private String employeeId;
    private Date createdTimestamp;
    private Date lastCheckTimestamp;
    private int statusCode = STATUS_PENDING;
    private int checkCount;
    private boolean isTransferSuccessful;
    private boolean isSettled;
    private String errorMessage;

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final TransferMethod getTransferMethod() {
        return transferMethod;
    }

    public final void setTransferMethod(TransferMethod transferMethod) {
        this.transferMethod = transferMethod;
    }

    public final boolean isCanadian() {
        return isCanadian;
    }

    public final void setCanadian(boolean canadian) {
        isCanadian = canadian;
    }

    public final String getEmployeeId() {
        return employeeId;
    }

    public final void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public final Date getCreatedTimestamp() {
        return createdTimestamp;
    }

    public final void setCreatedTimestamp(Date createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public final Date getLastCheckTimestamp() {
        return lastCheckTimestamp;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final int getCheckCount() {
        return checkCount;
    }

    public final boolean isTransferSuccessful() {
        return isTransferSuccessful;
    }

    /** True once the back end has accepted or refused the file; no more checks are needed. */
    public final boolean isSettled() {
        return isSettled;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Takes in the status the back end reported. A null status (no answer) only counts the check.
     * Accepted settles the file as sent; pending keeps it open; any other code settles it as
     * failed, with the back end's error lines as the message.
     */
    public final void applyStatus(Integer status, String[] errorLines, Date checkedAt) {
        checkCount++;
        lastCheckTimestamp = checkedAt;
        if (status == null) {
            return;
        }
        statusCode = status;
        if (status == STATUS_ACCEPTED) {
            isTransferSuccessful = true;
            isSettled = true;
            errorMessage = null;
        } else if (status != STATUS_PENDING) {
            isTransferSuccessful = false;
            isSettled = true;
            errorMessage = errorLines == null || errorLines.length == 0 ? null : String.join("\n", errorLines);
        }
    }

    /** Gives up on the file: it stays unsent. */
    public final void abandon(String reason) {
        isSettled = true;
        isTransferSuccessful = false;
        errorMessage = reason;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("FileName", fileName);
        json.put("TransferMethod", transferMethod == null ? 0 : transferMethod.code);
        json.put("IsCanadian", isCanadian);
        json.put("EmployeeId", employeeId);
        json.put("Created", createdTimestamp == null ? 0L : createdTimestamp.getTime());
        json.put("LastCheck", lastCheckTimestamp == null ? 0L : lastCheckTimestamp.getTime());
        json.put("Status", statusCode);
        json.put("CheckCount", checkCount);
        json.put("IsTransferSuccessful", isTransferSuccessful);
        json.put("IsSettled", isSettled);
        json.put("ErrorMessage", errorMessage);
        return json;
    }

    public static DataTransferFileStatus fromJson(JSONObject json) {
        DataTransferFileStatus status = new DataTransferFileStatus();
        status.fileName = json.optString("FileName", null);
        status.transferMethod = new TransferMethod(json.optInt("TransferMethod", 0));
        status.isCanadian = json.optBoolean("IsCanadian", false);
        status.employeeId = json.isNull("EmployeeId") ? null : json.optString("EmployeeId", null);
        long created = json.optLong("Created", 0L);
        status.createdTimestamp = created == 0L ? null : new Date(created);
        long lastCheck = json.optLong("LastCheck", 0L);
        status.lastCheckTimestamp = lastCheck == 0L ? null : new Date(lastCheck);
        status.statusCode = json.optInt("Status", STATUS_PENDING);
        status.checkCount = json.optInt("CheckCount", 0);
        status.isTransferSuccessful = json.optBoolean("IsTransferSuccessful", false);
        status.isSettled = json.optBoolean("IsSettled", false);
        status.errorMessage = json.isNull("ErrorMessage") ? null : json.optString("ErrorMessage", null);
        return status;
    }
}
