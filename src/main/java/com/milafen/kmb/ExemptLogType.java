/*
 * Lets the driver choose between a standard grid log and an exempt log, or confirm an exemption
 * from ELD use. onCreate checks the layout views and builds an ExemptLogViews binding and a
 * LogSelectionViewModel. It then either starts a LoadDataTask or, when the view model already
 * holds loaded data, calls initContent directly. loadData fetches the current employee log and
 * stores a selectedIndex: 0 for standard, 1 for exempt log, 2 for exempt from ELD use. initContent
 * shows the radios, title and bullet text for that index and for the user's cycle rule. The back
 * key is swallowed, so it cannot close this screen.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import app.eld.mandate.LogEntryController;
import app.logs.CachedProviderFactory;
import app.rules.RulesetType;
import app.state.SessionState;
import app.util.TaskUtils;
import app.viewmodel.LogSelectionViewModel;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.OffDutyMarker;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;
import viewholders.ExemptLogViews;

public class ExemptLogType extends BaseActivity implements OffDutyMarker {

    /**
     * Started by returnToPrevious just before finishing, when it is non-null.
     */
    public Intent pendingIntent;

    public LogSelectionViewModel viewModel;

    public ExemptLogViews binding;

    public static final int NO_REQUEST_CODE = 0;

    @Override
    public final void initController() {

    }

    @Override
    public final void returnToPrevious() {
        // Start the pending intent, if any, before closing
        if (pendingIntent != null)
            startActivity(pendingIntent);

        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.exemptlogtype, null, false);
        // viewId always names the view currently being looked up, so if a check fails the
        // exception reports that view's resource name.
        int viewId = R.id.btnOK;
        Button buttonOK = (Button) ViewUtils.findChildViewById(viewId, view);
        if (buttonOK != null) {
            viewId = R.id.lblExemptExceptionBulletList1;
            TextView bulletList1 = (TextView) ViewUtils.findChildViewById(viewId, view);
            if (bulletList1 != null) {
                viewId = R.id.lblExemptExceptionBulletList2;
                TextView bulletList2 = (TextView) ViewUtils.findChildViewById(viewId, view);
                if (bulletList2 != null) {
                    viewId = R.id.lblExemptExceptionBulletList3;
                    TextView bulletList3 = (TextView) ViewUtils.findChildViewById(viewId, view);
                    if (bulletList3 != null) {
                        viewId = R.id.lblExemptQuestion;
                        if (ViewUtils.findChildViewById(viewId, view) != null) {
                            viewId = R.id.lblExemptTypeTitle;
                            TextView typeTitle = (TextView) ViewUtils.findChildViewById(viewId, view);
                            if (typeTitle != null) {
                                viewId = R.id.lbl_log_type_title;
                                if (ViewUtils.findChildViewById(viewId, view) != null) {
                                    viewId = R.id.radio_exempt_log_type_group;
                                    RadioGroup typeGroup = (RadioGroup) ViewUtils.findChildViewById(viewId,
                                            view);
                                    if (typeGroup != null) {
                                        viewId = R.id.radio_login_exempt_log;
                                        RadioButton exemptLog = (RadioButton) ViewUtils.findChildViewById(viewId,
                                                view);
                                        if (exemptLog != null) {
                                            viewId = R.id.radio_login_standard_grid_log;
                                            RadioButton standardGridLog = (RadioButton) ViewUtils.findChildViewById(viewId,
                                                    view);
                                            if (standardGridLog != null) {
                                                viewId = R.id.view_exempt_requirements;
                                                ConstraintLayout exemptRequirements = (ConstraintLayout) ViewUtils.findChildViewById(viewId,
                                                        view);
                                                if (exemptRequirements != null) {
                                                    // The inflated root must be a ScrollView. It becomes
                                                    // the content view only after every required child
                                                    // has been found.
                                                    ScrollView root = (ScrollView) view;
                                                    binding = new ExemptLogViews(root, buttonOK, bulletList1, bulletList2,
                                                            bulletList3, typeTitle, typeGroup, exemptLog, standardGridLog,
                                                            exemptRequirements);
                                                    setContentView(root);

                                                    // The view model outlives configuration changes, so
                                                    // isLoading set by a previous instance's loadData is
                                                    // still true after rotation.
                                                    viewModel = new ViewModelProvider(this).get(LogSelectionViewModel.class);

                                                    // First creation runs the load task. A recreated
                                                    // activity already holds the log and selectedIndex
                                                    // in the view model and goes straight to
                                                    // initContent.
                                                    if (!viewModel.isLoading) {
                                                        LoadDataTask dataTask = new LoadDataTask(this);
                                                        taskHolder.loadDataTask = dataTask;
                                                        dataTask.execute();
                                                    } else {
                                                        initContent(savedState);
                                                    }
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(viewId));
        throw new NullPointerException(message);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {

        loadControls();

        binding.buttonOK.setOnClickListener(new ClickDispatcher(this, 3));

        binding.radioGroupExemptType.setOnCheckedChangeListener(new RadioCheckedListener(this, 0));

        // Index 2 means the log is already exempt from ELD use. Both radios, the OK button and the
        // requirements are hidden, and only the confirm dialog handled by ExemptLogOkListener is
        // offered.
        if (viewModel.selectedIndex == 2) {
            binding.radioLoginStandardGridLog.setVisibility(View.GONE);
            binding.radioLoginExemptLog.setVisibility(View.GONE);
            binding.buttonOK.setVisibility(View.GONE);
            binding.viewExemptRequirements.setVisibility(View.GONE);

            showConfirmDialog(this, getString(R.string.exempt_from_eld_dialog_title),
                    getString(R.string.exempt_from_eld_dialog_message_2),
                    new ExemptLogOkListener(this));

        } else {
            // Only offer the exempt log option when it is enabled for the current user
            // The employee rule's mobile exempt log permission (isDriving in LogSession's names).
            if (SessionState.getInstance().getCurrentUser().isDriving) {
                binding.radioLoginExemptLog.setVisibility(View.VISIBLE);
                // Index 1 preselects the exempt radio and shows its requirements. Index 0 checks
                // the standard grid log and hides them.
                if (viewModel.selectedIndex == 1) {
                    binding.radioLoginExemptLog.setChecked(true);
                    binding.viewExemptRequirements.setVisibility(View.VISIBLE);
                } else {
                    binding.radioLoginStandardGridLog.setChecked(true);
                    binding.viewExemptRequirements.setVisibility(View.GONE);
                }
            } else {
                // Without the permission, the exempt option and its requirements are hidden, and
                // no radio is checked in this branch.
                binding.radioLoginExemptLog.setVisibility(View.GONE);
                binding.viewExemptRequirements.setVisibility(View.GONE);
            }

            // Read before the bullets because the 160 km branch picks its second bullet by whether
            // this ruleset is south.
            RulesetType ruleset = SessionState.getInstance().getCurrentUser().getCurrentStatus();

            // Populate the bullet list for the current exemption type
            TaskUtils.showBulletText(this, binding.lblExemptExceptionBulletList1, R.string.lblexemptexception_bullet1);

            // The cycle rule's value picks the title and the second and third bullets. For
            // example, 2 gives the 150 texts, 3 gives the 160 km texts with the north or south
            // variant, and any other value gives the 150 CDL texts.
            int rule = SessionState.getInstance().getCurrentUser().cycleRule.value;
            if (rule == 2) {
                binding.lblExemptTypeTitle.setText(R.string.login_exemptlogtype150);
                TaskUtils.showBulletText(this, binding.lblExemptExceptionBulletList2, R.string.lblexemptexception_bullet2_150);
                TaskUtils.showBulletText(this, binding.lblExemptExceptionBulletList3, R.string.lblexemptexception_bullet3_150);
            } else if (rule == 3) {
                binding.lblExemptTypeTitle.setText(R.string.login_exemptlogtype160km);
                int description2ResourceId = ruleset.isSouth() ? R.string.lblexemptexception_bullet2_160km_south
                        : R.string.lblexemptexception_bullet2_160km_north;
                TaskUtils.showBulletText(this, binding.lblExemptExceptionBulletList2, description2ResourceId);
                TaskUtils.showBulletText(this, binding.lblExemptExceptionBulletList3, R.string.lblexemptexception_bullet3_160km);
            } else {
                binding.lblExemptTypeTitle.setText(R.string.login_exemptlogtype150_cdl);
                TaskUtils.showBulletText(this, binding.lblExemptExceptionBulletList2, R.string.lblexemptexception_bullet2_150_cdl);
                TaskUtils.showBulletText(this, binding.lblExemptExceptionBulletList3, R.string.lblexemptexception_bullet3_150_cdl);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consuming the back key keeps the user on this screen; every other key goes to
                // the base class.
                return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void loadData() {

        RulesetType ruleSetType = SessionState.getInstance().getCurrentUser().getCurrentStatus();
        // Canadian rulesets get a new rule object built with 3, the same number initContent tests
        // for the 160 km texts.
        if (ruleSetType.isCanadian()) {
            SessionState.getInstance().getCurrentUser().cycleRule = new app.rules.ExemptLogType(3);
        }

        SessionState.DeviceMode deviceMode = SessionState.getInstance().deviceMode;
        // Records only whether the login-process extra is present, not its value.
        viewModel.isLoginProcess = getIntent().hasExtra(getResources().getString(R.string.extra_isloginprocess));
        SessionState.getInstance().getCurrentUser();
        LogEntryController logEntryController = new LogEntryController();
        viewModel.log = logEntryController.getCurrentEmployeeLog(); // loads today's log when none is held yet (none is after a login)
        // Exemption from ELD use is checked first, so a log reporting both exemptions gets index
        // 2.
        if (viewModel.log.isExemptFromELDUse()) {
            viewModel.selectedIndex = 2;
        } else if (viewModel.log.isExemptLog()) {
            viewModel.selectedIndex = 1;
        } else {
            viewModel.selectedIndex = 0;
        }

        ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().resetSession();
        // Set last, after the log and index are filled, so a recreated activity that skips loading
        // finds complete data.
        viewModel.isLoading = true;
    }
}
