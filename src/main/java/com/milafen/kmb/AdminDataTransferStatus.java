/*
 * Admin screen that shows and changes the data transfer mechanism status through an
 * AdminDataTransferStatusFrag, with a DataTransferTest as controller. onCreate sets the base
 * layout and starts a LoadDataTask, initContent loads the fragment, and findContentFragment keeps
 * it in contentFragment. The enable, disable, clear and status-changed handlers each refresh that
 * fragment after their work. Clearing deletes the stored status rows and resets DataTransferTest's
 * static current and previous status.
 */
package com.milafen.kmb;

import android.database.Cursor;
import android.os.Bundle;

import app.eld.mandate.DataTransferTest;
import app.data.dao.DataTransferDao;
import com.milafen.kmb.fragments.AdminDataTransferStatusFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import views.DataTransferStatusView;
import views.DataTransferView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the status of the data transfer mechanism
 **/
public class AdminDataTransferStatus extends BaseActivity implements DataTransferView, DataTransferStatusView
{
    public static final int NO_STATE = 0;

    /**
     * Assigned by findContentFragment; refreshed after each status change made or received here.
     */
    public AdminDataTransferStatusFrag contentFragment;
    @Override public final void initController()
    {
        controller = new DataTransferTest();
    }

    @Override
    public final void clearDataTransferStatus() {
        DataTransferDao statusDao = new DataTransferDao();
        statusDao.openDatabase();
        Cursor cursor = statusDao.rawQuery("SELECT Key from DataTransferMechanismStatus", null);
        if (cursor != null && cursor.moveToFirst()) {
            // Delete every stored status row one key at a time
            while (!cursor.isAfterLast()) {
                statusDao.execute("delete from DataTransferMechanismStatus where Key = ? ", new String[]{cursor.getString(0)});
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Resets the in-memory status along with the stored rows, so the refreshed fragment does
        // not show a status that was just deleted.
        DataTransferTest.currentStatus = null;
        DataTransferTest.previousStatus = null;
        contentFragment.refresh();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(com.milafen.kmbui.R.layout.baselayout);
        new LoadDataTask(this).execute();
    }

    @Override
    public final void disableTransfer() {
        ((DataTransferTest)getController()).finishTest(false);
        contentFragment.refresh();
    }

    @Override
    public final void findContentFragment()
    {
        super.findContentFragment();
        this.contentFragment = (AdminDataTransferStatusFrag) getSupportFragmentManager().findFragmentById(com.milafen.kmbui.R.id.content_fragment);
    }

    @Override
    public final void initContent(Bundle savedInstanceState)
    {
        prepareContentView();

        loadContentFragment(new AdminDataTransferStatusFrag(), false);
    }

    @Override
    public final void enableTransfer() {
        ((DataTransferTest)getController()).finishTest(true);
        contentFragment.refresh();
    }

    @Override
    public final void runInBackground(){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A fresh single-thread executor runs one UiActionRunnable with action 0; shutdown lets
        // that task finish but accepts no further tasks.
        executor.execute(new UiActionRunnable(this, 0));
        executor.shutdown();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onMessageEvent(DataTransferTest.StatusChangedEvent event) {
        contentFragment.refresh();
    }

    /** Refreshes the status shown, from the UI thread. */
    public final class StatusRefresher {
        public void update() {
            // Skips the refresh when the fragment has not been found yet.
            if (contentFragment != null) {
                contentFragment.refresh();
            }
        }
    }

    public final StatusRefresher transferStatusView = new StatusRefresher();
}
