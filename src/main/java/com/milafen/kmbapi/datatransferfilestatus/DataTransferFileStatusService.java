/*
 * Keeps the file statuses as one JSON array string in the app's shared preferences and runs a
 * repeating check over it on a background HandlerThread. Each run reloads the list, asks the web
 * service about every unsettled file, writes the whole list back, then either schedules itself
 * again or stops the service. The static methods that read, modify and write the list are
 * synchronized on the class, so a status stored through save cannot be lost between a check's load
 * and its store. saveAll has no lock of its own and is called from inside those methods.
 */
package com.milafen.kmbapi.datatransferfilestatus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.CanadianDataTransferFileStatusResponse;
import com.milafen.kmbapi.proxydata.DataTransferFileStatus;
import com.milafen.kmbapi.proxydata.DataTransferFileStatusResponse;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Follows the roadside data-transfer files sent to the back end: it keeps their statuses (in the
 * app's preferences) and asks the back end for each file not yet settled, every
 * CHECK_INTERVAL_MS, until all are settled or have been asked MAX_CHECKS times. Started after a
 * transfer (RoadsideInspectionDataTransferMethod) and after a driver switch (TeamDrivingController,
 * with "startImmediately" to check at once rather than after one interval).
 */
public class DataTransferFileStatusService extends Service {

    public static final String EXTRA_START_IMMEDIATELY = "startImmediately";

    public static final long CHECK_INTERVAL_MS = 60_000L;

    public static final int MAX_CHECKS = 30;

    static final String PREFS_NAME = "DataTransferFileStatus";

    static final String PREFS_KEY = "files";

    private HandlerThread worker;

    private Handler handler;

    /**
     * This runs on the worker thread. A thrown check counts as still pending, so a network error
     * is retried one interval later instead of stopping the service.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            boolean pending;
            try {
                pending = checkPendingFiles(DataTransferFileStatusService.this, new RestWebServiceHelper());
            } catch (Exception e) {
                ErrorLogger.logException("DataTransferFileStatusService", e);
                pending = true;
            }
            if (pending) {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            } else {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new HandlerThread("DataTransferFileStatus");
        worker.start();
        handler = new Handler(worker.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean startImmediately = intent != null && intent.getBooleanExtra(EXTRA_START_IMMEDIATELY, false);
        // Each start replaces the queued check, so repeated starts never stack runs, and a delayed
        // start pushes a queued check a full interval back.
        handler.removeCallbacks(checkRunnable);
        if (startImmediately) {
            handler.post(checkRunnable);
        } else {
            handler.postDelayed(checkRunnable, CHECK_INTERVAL_MS);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        // quitSafely lets messages that are already due run and drops delayed ones still queued.
        worker.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Asks the back end once for every file not yet settled and stores what it says. A file asked
     * MAX_CHECKS times without an answer is given up. Returns true while files remain to check.
     */
    public static synchronized boolean checkPendingFiles(Context context, RestWebServiceHelper webService) {
        List<DataTransferFileStatus> files = loadAll(context);
        boolean pending = false;
        for (DataTransferFileStatus file : files) {
            if (file.isSettled()) {
                continue;
            }
            checkFile(file, webService);
            // This is tested after the request, so a file still unsettled once its count reaches
            // MAX_CHECKS (30) is abandoned in this run instead of being asked again.
            if (!file.isSettled() && file.getCheckCount() >= MAX_CHECKS) {
                file.abandon("No status from the back end after " + MAX_CHECKS + " checks");
            }
            // One unsettled file is enough to keep the service polling.
            pending |= !file.isSettled();
        }
        // Settled entries are written back too, so the whole list with this run's answers
        // persists.
        saveAll(context, files);
        return pending;
    }

    /** One status request for the file; the answer goes into the file's status. */
    public static void checkFile(DataTransferFileStatus file, RestWebServiceHelper webService) {
        // Both stay null when the response or its status is missing, and applyStatus still
        // receives this attempt's time.
        Integer status = null;
        String[] errorLines = null;
        if (file.isCanadian()) {
            CanadianDataTransferFileStatusResponse response =
                    webService.getCanadianDataTransferFileStatus(file.getTransferMethod(), file.getFileName());
            if (response != null && response.getStatus() != null) {
                status = response.getStatus().code;
                errorLines = response.getErrorMessageLineItems();
            }
        } else {
            DataTransferFileStatusResponse response =
                    webService.getDataTransferFileStatus(file.getTransferMethod(), file.getFileName());
            if (response != null && response.getStatus() != null) {
                status = response.getStatus().code;
                errorLines = response.getErrorMessageLineItems();
            }
        }
        file.applyStatus(status, errorLines, new Date());
    }

    /** Stores the file's status, replacing the one kept under the same file name. */
    public static synchronized void save(Context context, DataTransferFileStatus file) {
        List<DataTransferFileStatus> files = loadAll(context);
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i).getFileName();
            // Entries are matched by file name; a null name never matches, so a file with a null
            // name is always appended.
            if (name != null && name.equals(file.getFileName())) {
                files.set(i, file);
                saveAll(context, files);
                return;
            }
        }
        files.add(file);
        saveAll(context, files);
    }

    public static synchronized List<DataTransferFileStatus> loadAll(Context context) {
        List<DataTransferFileStatus> files = new ArrayList<>();
        String stored = prefs(context).getString(PREFS_KEY, null);
        // Nothing stored yields an empty, modifiable list that save can append to.
        if (stored == null) {
            return files;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                files.add(DataTransferFileStatus.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            ErrorLogger.logException("DataTransferFileStatusService", e);
        }
        return files;
    }

    static void saveAll(Context context, List<DataTransferFileStatus> files) {
        JSONArray array = new JSONArray();
        try {
            for (DataTransferFileStatus file : files) {
                array.put(file.toJson());
            }
        } catch (JSONException e) {
            ErrorLogger.logException("DataTransferFileStatusService", e);
            return;
        }
        // apply writes to disk asynchronously, but the next loadAll already sees the new string.
        prefs(context).edit().putString(PREFS_KEY, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
