/*
 * Reads a date range from the fragment, downloads that range's logs and reports how many were
 * stored. startDownload checks the range and starts a SaveTask. The task calls saveData, which
 * uses startDate and endDate and counts the stored logs in downloadedCount. onTaskFinished then
 * shows that count, or a failure message.
 */
package com.milafen.kmb;

import android.os.Bundle;

import com.milafen.kmb.fragments.DownloadLogsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Date;

import app.logcontroller.EmployeeLogControllerBase;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.rules.LogCopyType;
import app.state.SessionState;

/**
 * Downloads the driver's logs of a date range from the log server and stores them as server
 * copies on the device.
 */
public class DownloadLogs extends BaseActivity implements DownloadLogsFrag.DownloadActions {
    public DownloadLogsFrag downloadFrag;
    public Date startDate;
    public Date endDate;
    /**
     * Written by saveData and read by onTaskFinished to build the done message.
     */
    public int downloadedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
    }

    /** The content fragment's views exist once the activity has started. */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initializeControls();
    }

    @Override
    public void initController() {
        // saveData casts this session to EmployeeLogControllerBase for the download.
        controller = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        loadContentFragment(new DownloadLogsFrag(), false);
    }

    @Override
    public void findContentFragment() {
        downloadFrag = (DownloadLogsFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public void startDownload() {
        startDate = downloadFrag.getStartDate();
        endDate = downloadFrag.getEndDate();
        // A missing date or a start later than the end stops here with a message and no task.
        // Date.after is strict, so equal dates pass as a one-day range. A start one day after the
        // end is rejected.
        if (startDate == null || endDate == null || startDate.after(endDate)) {
            downloadFrag.showResult(getString(R.string.msg_download_daterange));
            return;
        }
        taskHolder.saveTask = new SaveTask(this, getString(R.string.msgretreiving));
        taskHolder.saveTask.execute();
    }

    /** Runs in SaveTask: the logs of the range are fetched and saved as server copies. */
    @Override
    public boolean saveData() {
        LogSession user = SessionState.getInstance().getCurrentUser();
        EmployeeLogControllerBase logController = (EmployeeLogControllerBase) controller;
        ArrayList logs = logController.downloadLogs(user, startDate, endDate, true);
        // Reset on each run so that a second download reports its own count rather than a running
        // total.
        downloadedCount = 0;
        for (Object log : logs) {
            EmployeeLogControllerBase.saveLog(user, (EmployeeLog) log, LogCopyType.SERVER_COPY);
            downloadedCount++;
        }
        return true;
    }

    @Override
    public void onTaskFinished(boolean success) {
        downloadFrag.showResult(success ? getString(R.string.msg_download_done, downloadedCount)
                : getString(R.string.msg_download_failed));
    }

    @Override
    public String getActionItems() {
        // Done is the only item, so any selection reaches onActionItemSelected and finishes the
        // screen.
        return getString(R.string.btndone) + ",";
    }

    @Override
    public void onActionItemSelected(int itemId) {
        finish();
    }
}
