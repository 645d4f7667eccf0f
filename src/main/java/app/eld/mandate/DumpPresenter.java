package app.eld.mandate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.milafen.kmbapi.controller.utility.DiagnosticPackUploader;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.MobileDevice;
import com.milafen.kmbui.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.eld.EobrReader;
import uploads.DiagnosticUpload;
import app.logs.BaseController;
import app.logs.LogSession;
import app.state.SessionState;

/**
 * Controller of the diagnostics screens: dumps the ELD console log into the app's Temp folder,
 * sends the diagnostic pack (error log, database, Temp files) to the server, and clears the
 * app's error log. The tasks show the given progress dialog while they run and a toast when done.
 */
public final class DumpPresenter extends BaseController {

    /** Name of the app's error log in its files folder. */
    public static final String ERROR_LOG = "kmberrlog.txt";

    /**
     * Reads the ELD console log between the two dates and writes it to a file in the Temp folder,
     * where the diagnostic pack picks it up. False when the ELD returned no log.
     */
    public final Boolean dumpLogs(Date startDate, Date endDate) throws Exception {
        String console = EobrReader.readConsoleLog(startDate, endDate);
        if (console == null) {
            return false;
        }
        File tempDir = new File(SessionState.appContext.getFilesDir(), "Temp");
        tempDir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        Writer writer = new FileWriter(new File(tempDir, "ConsoleDump_" + stamp + ".txt"));
        try {
            writer.write(console);
        } finally {
            writer.close();
        }
        return true;
    }

    /** This device as the upload service identifies it. */
    public final MobileDevice buildMobileDevice() {
        return mobileDeviceOf(SessionState.getInstance());
    }

    /** The device and the session's driver, as the upload services identify them. */
    public static MobileDevice mobileDeviceOf(SessionState state) {
        MobileDevice device = new MobileDevice();
        device.setModelNumber(Build.MODEL);
        device.setOsName("Android");
        device.setOsVersion(Build.VERSION.RELEASE);
        device.setKMBVersion(state.versionName);
        LogSession user = state.getCurrentUser();
        if (user != null && user.driver != null) {
            device.setEmployeeId(user.driver.employeeId);
        }
        return device;
    }

    /** Base of the tasks: shows the dialog while the work runs, then a toast with the outcome. */
    public abstract class DiagnosticTask extends AsyncTask<Void, Void, Boolean> {
        public final ProgressDialog progressDialog;

        protected DiagnosticTask(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        public abstract boolean run() throws Exception;

        @Override
        public final void onPreExecute() {
            progressDialog.setMessage(progressDialog.getContext().getString(R.string.lblloading));
            progressDialog.show();
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            try {
                return run();
            } catch (Exception e) {
                HandleException(e);
                return false;
            }
        }

        @Override
        public final void onPostExecute(Boolean result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The screen locked its orientation before starting the task.
            Context context = progressDialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            Toast.makeText(progressDialog.getContext(),
                    progressDialog.getContext().getString(result != null && result
                            ? R.string.msgsuccessfullycompleted : R.string.msgerrorsoccured),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /** Empties the app's error log. */
    public final class ClearErrorLogTask extends DiagnosticTask {
        public ClearErrorLogTask(ProgressDialog progressDialog) {
            super(progressDialog);
        }

        @Override
        public boolean run() throws IOException {
            File log = new File(SessionState.appContext.getFilesDir(), ERROR_LOG);
            if (log.exists()) {
                new FileWriter(log, false).close();
            }
            return true;
        }
    }

    /** Sends the diagnostic pack, which carries the error log. */
    public class UploadErrorLogTask extends DiagnosticTask {
        public UploadErrorLogTask(ProgressDialog progressDialog) {
            super(progressDialog);
        }

        @Override
        public boolean run() throws IOException {
            IOException error = new DiagnosticPackUploader(null, buildMobileDevice()).uploadDiagnosticPack();
            if (error != null) {
                ErrorLogger.logException("Diagnostic upload", error);
                return false;
            }
            return true;
        }
    }

    /** Sends the whole diagnostic pack, showing the percentage sent on the dialog's bar. */
    public final class UploadDiagnosticsTask extends UploadErrorLogTask {
        public UploadDiagnosticsTask(ProgressDialog progressDialog) {
            super(progressDialog);
        }

        @Override
        public boolean run() throws IOException {
            DiagnosticUpload.ProgressCallback progress = percent -> {
                if (percent >= 0) {
                    progressDialog.setProgress((int) percent);
                }
            };
            IOException error = new DiagnosticPackUploader(progress, buildMobileDevice()).uploadDiagnosticPack();
            if (error != null) {
                ErrorLogger.logException("Diagnostic upload", error);
                return false;
            }
            return true;
        }
    }

    /** Clears the error log behind a confirmation; the dialog handler gives the screen back its orientation. */
    public final class ClearLogsTask extends DiagnosticTask {
        public final DumpPresenter presenter = DumpPresenter.this;

        public ClearLogsTask(ProgressDialog progressDialog) {
            super(progressDialog);
        }

        @Override
        public boolean run() throws IOException {
            return new ClearErrorLogTask(progressDialog).run();
        }
    }
}
