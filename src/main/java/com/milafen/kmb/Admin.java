package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

import app.state.SessionState;

/**
 * The admin menu, reached from the system menu with admin access or through the daily password.
 * Its buttons open the admin screens: log-submission tests, ELD factory reset, console dump, data
 * transfer status, database query, feature toggles, diagnostics and the device's location
 * settings. The one switch delays each submission. The menu's other buttons and switches are
 * hidden, so their handlers do nothing.
 */
public class Admin extends BaseActivity implements AdminFrag.AdminFragActions {

    public static final int REQUEST_CODE = 1;

    /** Gives the screen back its orientation when a dialog it locked for closes. */
    public static final class AdminOrientationHandler {
        public final Admin outer;

        public AdminOrientationHandler(Admin outer) {
            this.outer = outer;
        }
    }

    public static final class AdminOrientationReceiver {
        public final Admin outer;

        public AdminOrientationReceiver(Admin outer) {
            this.outer = outer;
        }
    }

    public static final class AdminOrientationHolder {
        public final Admin admin;

        public AdminOrientationHolder(Admin admin) {
            this.admin = admin;
        }
    }

    public static final class AdminSeekBarHolder {
        public final Admin admin;

        public AdminSeekBarHolder(Admin admin) {
            this.admin = admin;
        }
    }

    @Override
    public void initController() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        prepareContentView();
        loadContentFragment(new AdminFrag(), false);
    }

    @Override
    public void handleLogSubmissionClick() {
        launchActivity(AdminLogSubmission.class);
    }

    @Override
    public void handleResetEldClick() {
        launchActivity(AdminResetEld.class);
    }

    @Override
    public void handleConsoleDumpClick() {
        launchActivity(ConsoleDump.class);
    }

    /** Data transfer status. */
    @Override
    public void onSubmitClick() {
        launchActivity(AdminDataTransferStatus.class);
    }

    /** Database query. */
    @Override
    public void onSelectFilesClick() {
        launchActivity(AdminExecuteDatabaseQuery.class);
    }

    /** Feature toggles. */
    @Override
    public void onAdminOption() {
        launchActivity(FeatureToggle.class);
    }

    /** Diagnostics upload. */
    @Override
    public void onAdminButtonClick() {
        launchActivity(UploadDiagnostics.class);
    }

    /** Location settings of the device. */
    @Override
    public void onActionSelected() {
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    @Override
    public void onActionButtonClick() {
    }

    @Override
    public void onAdminAction() {
    }

    @Override
    public void onSettingSelected() {
    }

    @Override
    public void onOptionSelected() {
    }

    @Override
    public void handleOkClick() {
        finish();
    }

    @Override
    public void handleCancelClick() {
        finish();
    }

    @Override
    public void handleDoneClick() {
        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    @Override
    public void showNextScreen() {
        launchActivity(AdminLogSubmission.class);
    }

    /** Delays each submission, so the submission order can be watched. */
    @Override
    public void setOptionA(boolean checked) {
        SessionState.getInstance().delayEachSubmission = checked;
    }

    @Override
    public void setOptionB(boolean checked) {
    }

    @Override
    public void setOptionC(boolean checked) {
    }

    @Override
    public void setOptionD(boolean checked) {
    }

    @Override
    public void setOptionChecked(boolean checked, View optionView) {
    }

    @Override
    public void onAutoGatherToggled(boolean checked) {
    }
}
