/*
 * Shows live ELD vehicle values, refreshing once a second while the screen is resumed. A
 * main-thread handler fires the poll, and the poll hands the status read to a single background
 * thread. That thread posts the result back to the UI through DashboardUpdateRunnable. onPause
 * stops the polling and onDestroy shuts the reader thread down.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.milafen.kmb.fragments.DashboardFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.eld.EobrReader;
import app.eld.mandate.LogEntryController;
import app.eventlog.DutyContext;

/**
 * Shows the vehicle values the ELD reports while driving; DOTClocks opens it. Every second the
 * reader's current status is read off the UI thread and shown through DashboardUpdateRunnable.
 */
public class Dashboard extends BaseActivity {
    public static final int REQUEST_CODE = 0;

    public DashboardFrag dashboardFrag;
    public boolean engineRunning;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * With a single thread, reads run one at a time in order; a slow read makes later ticks queue
     * behind it.
     */
    private final ExecutorService reader = Executors.newSingleThreadExecutor();

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            reader.execute(() -> {
                DutyContext status = new DutyContext();
                EobrReader.getInstance().readCurrentStatus(status, false);
                // The US locale makes the decimal point '.', and the value is rounded to one
                // place: 12345.67 shows as "12345.7".
                String odometer = String.format(Locale.US, "%.1f", LogEntryController.getLastOdometer());
                runOnUiThread(new DashboardUpdateRunnable(Dashboard.this, status, odometer));
            });
            // Rescheduling does not wait for the read, so the tick rate is set here, not by how
            // long reads take.
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        // After recreation the fragment manager restores the fragment, so it is looked up rather
        // than added a second time.
        if (savedInstanceState == null) {
            dashboardFrag = new DashboardFrag();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, dashboardFrag).commitNow();
        } else {
            dashboardFrag = (DashboardFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(poll);
    }

    @Override
    public void onPause() {
        // Stops future ticks only; a read already queued may still post one update.
        handler.removeCallbacks(poll);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        reader.shutdown();
        super.onDestroy();
    }
}
