/*
 * Builds an admin screen that shows the connected ELD's firmware version and arms a factory-reset
 * button. onCreate inflates the layout, checks that the required child views exist, and stores the
 * button and version label in a ButtonLabelViews holder. It then hands one task to a background
 * thread. That task reads the version and posts back to the UI thread to fill the label, enable
 * the button and attach its click listener, so binding must be assigned before the task is
 * submitted.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.eld.EobrReader;
import app.eld.mandate.EobrController;
import viewholders.ButtonLabelViews;

public class AdminResetEld extends BaseActivity {

    public static final int INITIAL_STATE = 0;

    public boolean resetInProgress;
    public String resetStatus;

    public String resetErrorMessage;

    public ButtonLabelViews binding;

    public AdminResetEld() {
    }

    @Override
    public final void initController() {
        // Gives the base activity's controller field a new EobrController each time this hook
        // runs.
        controller = new EobrController();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.admin_reset_eld, null, false);

        // Every required child view must be present; the id of the first missing one is reported.
        int viewId = R.id.btn_adminFactoryResetEldExecute;
        Button executeButton = (Button) ViewUtils.findChildViewById(viewId, view);
        if (executeButton != null) {
            viewId = R.id.installedFirmwareVersionText;
            TextView installedFirmwareVersionText = (TextView) ViewUtils.findChildViewById(viewId, view);
            if (installedFirmwareVersionText != null) {
                viewId = R.id.requiredMinFirmwareVersionText;
                // The minimum-version text and the title are only checked for presence; neither is
                // kept in the binding.
                if ((TextView) ViewUtils.findChildViewById(viewId, view) != null) {
                    viewId = R.id.tvTitle;
                    if ((TextView) ViewUtils.findChildViewById(viewId, view) != null) {
                        // The cast assumes the layout's root is a ConstraintLayout; any other root
                        // type throws ClassCastException here.
                        ConstraintLayout root = (ConstraintLayout) view;
                        binding = new ButtonLabelViews(root, executeButton, installedFirmwareVersionText);
                        setContentView(root);

                        // A one-thread executor runs the single task; calling shutdown right after
                        // still lets the queued task finish, then releases the thread.
                        ExecutorService backgroundPool = Executors.newSingleThreadExecutor();
                        backgroundPool.execute(new AdminResetEldTask(this, 0));
                        backgroundPool.shutdown();
                        return;
                    }
                }
            }
        }
        // Reached only when a lookup returned null; viewId then holds the id that failed, for
        // example tvTitle when only the title is absent.
        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Reads the connected ELD's firmware version off the UI thread, shows it and arms the
     * factory-reset button (kind 0, the only one).
     */
    public static final class AdminResetEldTask implements Runnable {
        public final AdminResetEld activity;
        public final int kind;

        public AdminResetEldTask(AdminResetEld activity, int kind) {
            this.activity = activity;
            this.kind = kind;
        }

        @Override
        public void run() {
            final String version = EobrReader.getFirmwareVersion();
            // View changes must run on the main thread, so the result is posted back through
            // runOnUiThread.
            activity.runOnUiThread(() -> {
                activity.binding.label.setText(version != null ? version : activity.getString(R.string.not_available));
                // With a null version the label shows the not_available string and the button
                // stays disabled, though its listener is still attached.
                activity.binding.button.setEnabled(version != null);
                activity.binding.button.setOnClickListener(new ButtonClickListener(activity, 0));
            });
        }
    }
}
