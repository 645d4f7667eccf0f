package controllers;

import android.content.Context;
import android.content.Intent;

import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.datatransferfilestatus.DataTransferFileStatusService;
import com.milafen.kmbapi.proxydata.DataTransferFileStatus;

import java.util.Date;

import app.logs.BaseController;
import app.logs.LogSession;
import app.rules.TransferMethod;

/**
 * Controller of the roadside data-transfer screen. The back end builds the transfer file and
 * answers with its name; this keeps the file's status (saveTransferFile) and, for a transfer the
 * app follows itself, asks the back end how the file fared (sendTransfer / sendEmailTransfer).
 * Files still pending afterwards are followed by DataTransferFileStatusService.
 */
public class TransferHelper extends BaseController {

    /** One delivery check of a saved transfer file. */
    public interface TransferTask {
        void run(DataTransferFileStatus file);
    }

    /** Keeps the file the back end built, as not yet settled, and returns its status. */
    public DataTransferFileStatus saveTransferFile(String fileName, TransferMethod transferMethod, boolean isCanadian) {
        DataTransferFileStatus file = new DataTransferFileStatus();
        file.setFileName(fileName);
        file.setTransferMethod(transferMethod);
        file.setCanadian(isCanadian);
        LogSession user = getCurrentUser();
        if (user != null && user.driver != null) {
            file.setEmployeeId(user.driver.employeeId);
        }
        file.setCreatedTimestamp(new Date());
        Context context = getContext();
        if (context != null) {
            DataTransferFileStatusService.save(context, file);
        }
        return file;
    }

    /** Asks the back end for the status of the US file sent by the given method. */
    public TransferTask createTransferTask(TransferMethod transferMethod, String fileName) {
        return createTask(transferMethod, fileName, false);
    }

    /** Asks the back end for the status of the Canadian file sent by e-mail. */
    public TransferTask createEmailTransferTask(TransferMethod transferMethod, String fileName) {
        return createTask(transferMethod, fileName, true);
    }

    private TransferTask createTask(final TransferMethod transferMethod, final String fileName, final boolean isCanadian) {
        return file -> {
            file.setTransferMethod(transferMethod);
            file.setFileName(fileName);
            file.setCanadian(isCanadian);
            DataTransferFileStatusService.checkFile(file, new RestWebServiceHelper());
        };
    }

    public void sendTransfer(DataTransferFileStatus file, TransferTask task, boolean saveStatus) {
        runTask(file, task, saveStatus);
    }

    public void sendEmailTransfer(DataTransferFileStatus file, TransferTask task, boolean saveStatus) {
        runTask(file, task, saveStatus);
    }

    /** Runs the check; a file still pending after it is handed to the status service. */
    private void runTask(DataTransferFileStatus file, TransferTask task, boolean saveStatus) {
        task.run(file);
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (saveStatus) {
            DataTransferFileStatusService.save(context, file);
        }
        if (!file.isSettled()) {
            context.startService(new Intent(context, DataTransferFileStatusService.class));
        }
    }
}
