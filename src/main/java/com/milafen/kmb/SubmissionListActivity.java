package com.milafen.kmb;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.SubmissionJobManager.ISubmissionTask;
import com.milafen.kmbui.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.device.filter.AppShutdown;
import app.submission.SubmissionTaskFactory;
import app.submission2.SubmissionBatch;

/**
 * The submission list: starts SubmissionService with the options it was opened with (today's log
 * left out, the roadside data-transfer workflow, and, when the app exits afterwards, every
 * logged-in user's logs) and lists each task with its status while the batch runs. When the batch
 * is complete it closes, opens the transfer method screen in a roadside data transfer, or shuts the
 * app down when opened with the exit flag.
 */
public class SubmissionListActivity extends BaseActivity {

    public ArrayAdapter<String> adapter;
    public boolean exitWhenDone;
    /** The roadside data transfer this submission is part of (null: none). */
    public SubmissionTaskFactory.DataTransferType workflow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submissionlist);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvSubmissionTasks)).setAdapter(adapter);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        exitWhenDone = extras.getBoolean(getString(R.string.exit), false);
        for (SubmissionTaskFactory.DataTransferType type : SubmissionTaskFactory.DataTransferType.values()) {
            if (type.code == extras.getInt(getString(R.string.data_transfer_workflow), 0)) {
                workflow = type;
            }
        }
        if (savedInstanceState == null) {
            SubmissionTaskFactory.startSubmissionService(extras.getBoolean("exclude_todays_log", false), workflow, exitWhenDone);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SubmissionBatch event) {
        adapter.clear();
        for (ISubmissionTask task : event.tasks) {
            adapter.add(task.getName() + ": " + task.getStatus());
        }
        if (event.phase == SubmissionBatch.BatchPhase.COMPLETE) {
            if (exitWhenDone) {
                AppShutdown.shutdownApp(this);
            } else if (workflow != null) {
                // the roadside data transfer goes on: the logs are on the server, the driver picks how the file is sent
                launchActivity(RoadsideInspectionDataTransferMethod.class);
                finish();
            } else {
                finish();
            }
        }
    }
}
