/*
 * Shows one unit inspection for review and lets the current user certify it once every defect has
 * been dealt with. onCreate binds the views and then takes one of two paths. If the retained
 * InspectionViewModel already holds the inspection and unit, it builds the screen at once through
 * initContent; otherwise it runs a LoadDataTask with a spinner. Defect rows and the notes dialog
 * callback change each defect's status, save it through UnitInspectionDefectDao, and refresh the
 * progress bar and certify button. saveData either stamps the reviewer and saves locally or, after
 * a retry-now choice, submits pending inspections; onTaskFinished then closes the screen or offers
 * a retry dialog.
 */
package com.milafen.kmb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.share.AlertDialogFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.CheckBoxWithErrors;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import com.milafen.kmbui.R;
import app.eld.mandate.UnitDownloader;
import app.eld.mandate.UnitInspectionSync;
import app.data.dao.UnitInspectionDao;
import app.data.dao.UnitInspectionDefectDao;
import app.data.compliance.Repository;
import app.rules.DefectStatus;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.viewmodel.InspectionViewModel;

import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class EDVIRInspectionCertifyActivity extends BaseActivity {
    /**
     * Id of the cancel item. onActionItemSelected and onOptionsItemSelected both turn it into
     * finishing the screen with RESULT_CANCELED.
     */
    public static final int CANCEL_ITEM_ID = 0;

    /**
     * Obtained through ViewModelProvider, so inspection, unit and isComplete outlive a
     * configuration change and the data is not read again.
     */
    public InspectionViewModel viewModel;

    public Button certifyButton;

    public TextView unitNumberText;
    public TextView inspectionTypeAndDateText;

    public ProgressBar reviewProgressBar;
    public TextView reviewProgressText;

    public TextView remarksText;

    public TextView certifiedByText;
    public TextView certifiedByLabel;
    public View gradientCertifiedBy;

    public TextView certifiedDateText;
    public TextView certifiedDateLabel;
    public View gradientCertifiedDate;

    public TextView defectsLabel;
    public TextView defectsText;
    public ListView defectsList;
    public View gradientDefects;

    public TextView satisfactoryConditionText;
    public View gradientSatisfactoryCondition;

    public TextView correctionsNotNeededText;
    public TextView correctionsNotNeededLabel;
    public View gradientCorrectionsNotNeeded;

    public TextView correctionsMadeText;
    public TextView correctionsMadeLabel;
    public View gradientCorrectionsMade;

    /**
     * Created only when the inspection has defects and is not yet certified. While it is null, the
     * dialog callbacks return early and defectPosition gives -1.
     */
    public DefectListAdapter defectAdapter;

    /**
     * Set by RetryNowListener so that the next saveData submits pending inspections instead of
     * saving this inspection locally; saveData clears it again.
     */
    public boolean submitPending = false;
    /**
     * Set only by the cancel item. It makes onTaskFinished(true) report RESULT_CANCELED instead of
     * RESULT_OK.
     */
    public boolean submitted = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edvir_inspection_certify);

        viewModel = new ViewModelProvider(this).get(InspectionViewModel.class);

        certifyButton = findViewById(R.id.btnCertify);

        unitNumberText = findViewById(R.id.txtUnitNumber);
        inspectionTypeAndDateText = findViewById(R.id.txtLabelInspectionTypeAndDate);

        reviewProgressBar = findViewById(R.id.progressBarReview);
        reviewProgressText = findViewById(R.id.txtLabelReviewProgress);

        remarksText = findViewById(R.id.txtRemarks);

        certifiedByText = findViewById(R.id.txtCertifiedBy);
        certifiedByLabel = findViewById(R.id.txtLabelCertifiedBy);
        gradientCertifiedBy = findViewById(R.id.gradientCertifiedBy);

        certifiedDateText = findViewById(R.id.txtCertifiedDate);
        certifiedDateLabel = findViewById(R.id.txtLabelCertifiedDate);
        gradientCertifiedDate = findViewById(R.id.gradientCertifiedDate);

        defectsLabel = findViewById(R.id.txtLabelDefects);
        defectsText = findViewById(R.id.txtDefects);
        defectsList = findViewById(R.id.listDefects);
        gradientDefects = findViewById(R.id.gradientDefects);

        satisfactoryConditionText = findViewById(R.id.txtSatisfactoryCondition);
        gradientSatisfactoryCondition = findViewById(R.id.gradientSatisfactoryCondition);

        correctionsNotNeededText = findViewById(R.id.txtCorrectionsNotNeeded);
        correctionsNotNeededLabel = findViewById(R.id.txtLabelCorrectionsNotNeeded);
        gradientCorrectionsNotNeeded = findViewById(R.id.gradientCorrectionsNotNeeded);

        correctionsMadeText = findViewById(R.id.txtCorrectionsMade);
        correctionsMadeLabel = findViewById(R.id.txtLabelCorrectionsMade);
        gradientCorrectionsMade = findViewById(R.id.gradientCorrectionsMade);

        // A dialog restored by the fragment manager after recreation is a new instance, so its
        // callback field is set again here to reach this activity's listener.
        AlertDialogFrag fragment = (AlertDialogFrag) getSupportFragmentManager().findFragmentByTag("defectDialogFrag");
        if (fragment != null) {
            fragment.callback = defectDialogListener;
        }

        // isComplete is true only after loadData has filled both inspection and unit, so a
        // recreated screen with a surviving view model skips the loading task.
        if (!viewModel.isComplete) {
            taskHolder.loadDataTask = new LoadDataTask(this, getString(R.string.edvir_fetch_local_data_spinner_loading), savedInstanceState);
            taskHolder.loadDataTask.showSpinner = true;
            taskHolder.loadDataTask.execute();
        } else {
            initContent(savedInstanceState);
        }
    }

    /**
     * The two lookups run in this order because the unit is found through the inspection's unit
     * id. isComplete is set last, so it turns true only after both fields are filled.
     */
    @Override
    public final void loadData() {
        String inspectionID =
                getIntent().getStringExtra(getString(R.string.edvir_extra_inspection_id));
        new UnitInspectionSync();
        Repository<UnitInspection> inspectionDao = new UnitInspectionDao();
        // Selects the inspection whose id came in the intent extra, passed as the single query
        // argument.
        viewModel.inspection =
                inspectionDao.queryItem(UnitInspectionDao.selectByInspectionIdQuery, new String[] {inspectionID});
        new UnitDownloader();
        viewModel.unit = UnitDownloader.getUnitById(viewModel.inspection.getUnitId());
        viewModel.isComplete = true;
    }

    /**
     * Fills the header, then shows one of three layouts: an editable defect list for an
     * uncertified inspection with defects, read-only defect and correction summaries for a
     * certified one, or only the satisfactory-condition text when there are no defects.
     */
    @Override
    public final void initContent(Bundle savedInstanceState) {
        prepareContentView();

        if (viewModel.inspection.hasNotes()) {
            remarksText.setText(viewModel.inspection.getNotes());
        }

        unitNumberText.setText(viewModel.unit.getCode());

        // The inspection time and the certified date are both shown in the time zone of the
        // current user's rule set, not the device zone.
        TimeZone currentTimeZone =
                SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone();
        String dateStamp =
                viewModel.inspection
                        .getInspectionTimestamp()
                        .toString(DateFormats.dateTimeFormatter.withZone(DateTimeZone.forTimeZone(currentTimeZone)));
        // type 1 is a pre-trip inspection, type 2 a post-trip inspection
        String inspectionType = null;
        if (viewModel.inspection.getInspectionType().value == 1) {
            inspectionType = getString(R.string.edvir_pretrip_title);
        } else if (viewModel.inspection.getInspectionType().value == 2) {
            inspectionType = getString(R.string.edvir_posttrip_title);
        }

        // update the views
        inspectionTypeAndDateText.setText(
                String.format(
                        getString(R.string.edvir_inspection_type_and_date_format),
                        inspectionType,
                        dateStamp));

        // The button appears only while the review is unfinished and the session is not read-only.
        if (canCertify()) {
            certifyButton.setVisibility(View.VISIBLE);
            certifyButton.setOnClickListener(new ViewClickHandler(this, 0));
        } else {
            certifyButton.setVisibility(View.GONE);
        }

        // display certified by information, if previously certified
        if (viewModel.inspection.getCertifiedByName() != null
                && viewModel.inspection.getCertifiedByDate() != null) {
            certifiedByText.setText(viewModel.inspection.getCertifiedByName());
            certifiedDateText.setText(
                    viewModel
                            .inspection
                            .getCertifiedByDate()
                            .toString(DateFormats.dateTimeFormatter.withZone(DateTimeZone.forTimeZone(currentTimeZone))));
        } else {
            // Reached when either the name or the date is missing; the whole certified-by and
            // certified-date block is hidden, including labels and gradients.
            certifiedByLabel.setVisibility(View.GONE);
            certifiedByText.setVisibility(View.GONE);
            gradientCertifiedBy.setVisibility(View.GONE);
            certifiedDateText.setVisibility(View.GONE);
            certifiedDateLabel.setVisibility(View.GONE);
            gradientCertifiedDate.setVisibility(View.GONE);
        }

        // Satisfactory condition is hidden in both defect branches, so it stays visible only for
        // an inspection with no defects.
        if (viewModel.inspection.hasDefects()) {
            if (!viewModel.inspection.isCertified()) {
                // the inspection is not yet certified
                defectAdapter =
                        new DefectListAdapter(
                                this,
                                R.layout.edvir_inspection_certify_list_item,
                                viewModel.inspection.getDefectArrayList());
                defectsList.setAdapter(defectAdapter);
                // Progress and button state matter only when the user can act. A read-only
                // session, for example, still lists the defects but hides the progress views.
                if (canCertify()) {
                    updateReviewProgress();
                    updateCertifyButton();
                } else {
                    // hide the progress display
                    reviewProgressBar.setVisibility(View.GONE);
                    reviewProgressText.setVisibility(View.GONE);
                }

                // hide the labels and grid for defect resolution
                defectsLabel.setVisibility(View.GONE);
                defectsText.setVisibility(View.GONE);
                gradientDefects.setVisibility(View.GONE);

                // hide the labels and grid for corrections made and corrections not needed
                hideCorrectionsMadeViews();
                hideCorrectionsNotNeededViews();
            } else {
                // display defect and corrective action information
                defectsText.setText(viewModel.inspection.getDefectNames());

                // An empty string means no defect was resolved, so the corrections-made block is
                // hidden. The same rule applies to the not-resolved names below.
                if (!viewModel.inspection.getResolvedDefectNames().equals("")) {
                    correctionsMadeText.setText(viewModel.inspection.getResolvedDefectNames());
                } else {
                    hideCorrectionsMadeViews();
                }

                if (!viewModel.inspection.getNotResolvedDefectNames().equals("")) {
                    correctionsNotNeededText.setText(
                            viewModel.inspection.getNotResolvedDefectNames());
                } else {
                    hideCorrectionsNotNeededViews();
                }

                // since the inspection is already certified, remove the review UI
                defectsList.setVisibility(View.GONE);
                reviewProgressBar.setVisibility(View.GONE);
                reviewProgressText.setVisibility(View.GONE);
            }

            satisfactoryConditionText.setVisibility(View.GONE);
            gradientSatisfactoryCondition.setVisibility(View.GONE);
        } else {
            defectsList.setVisibility(View.GONE);
            reviewProgressBar.setVisibility(View.GONE);
            reviewProgressText.setVisibility(View.GONE);

            defectsLabel.setVisibility(View.GONE);
            defectsText.setVisibility(View.GONE);
            gradientDefects.setVisibility(View.GONE);

            hideCorrectionsMadeViews();
            hideCorrectionsNotNeededViews();
        }
    }

    /**
     * Text, label and gradient are hidden together so no empty label or divider remains.
     */
    public final void hideCorrectionsMadeViews() {
        correctionsMadeText.setVisibility(View.GONE);
        correctionsMadeLabel.setVisibility(View.GONE);
        gradientCorrectionsMade.setVisibility(View.GONE);
    }

    public final void hideCorrectionsNotNeededViews() {
        correctionsNotNeededText.setVisibility(View.GONE);
        correctionsNotNeededLabel.setVisibility(View.GONE);
        gradientCorrectionsNotNeeded.setVisibility(View.GONE);
    }

    /**
     * Takes one of two paths by the submitPending flag. The flag is cleared before submitting, so
     * any later call does a local save unless RetryNowListener sets it again.
     */
    @Override
    public final boolean saveData() {
        // save inspection locally
        UnitInspectionSync unitInspectionSync = new UnitInspectionSync();
        if (submitPending) {
            submitPending = false;
            return unitInspectionSync.submitPendingInspections();
        } else {
            // The reviewer is the session's current user, and the review time comes from
            // DeviceTimeKeeper rather than the system clock.
            viewModel.inspection.setReviewerInfo(SessionState.getInstance().getCurrentUser(), ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime());
            return unitInspectionSync.saveLocalInspection(viewModel.inspection);
        }
    }

    /**
     * The cancel item sets submitted first, so the success path below reports RESULT_CANCELED.
     */
    @Override
    public final void onActionItemSelected(int optionItemId) {
        if (optionItemId == CANCEL_ITEM_ID) {
            submitted = true;
            onTaskFinished(true);
        }
    }

    /**
     * With success, submitted decides the result: true gives RESULT_CANCELED, false gives
     * RESULT_OK, and the screen closes. On failure the screen stays open and offers retry now
     * (RetryNowListener, which resubmits) or retry later (RetryLaterListener, which explains and
     * then closes).
     */
    @Override
    public final void onTaskFinished(boolean success) {
        if (success) {
            if (submitted) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        } else {
            showConfirmDialog(
                    EDVIRInspectionCertifyActivity.this,
                    getString(R.string.edvir_submission_failed_alert_title),
                    getString(R.string.edvir_submission_failed_alert_message),
                    new RetryNowListener(this),
                    getString(R.string.edvir_submission_failed_alert_retry_now),
                    new RetryLaterListener(this),
                    getString(R.string.edvir_submission_failed_alert_retry_later));
        }
    }

    @Override
    public final void initController() {
        this.controller = new UnitInspectionSync();
    }

    /**
     * In read-only mode no items are added, but returning true still lets the menu be shown.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (SessionState.getInstance().readOnlyMode) {
            return true;
        }
        populateOptionsMenu(menu);
        return true;
    }

    /**
     * handleMenuItemSelected runs first for every item. The cancel item then closes the screen,
     * and true is returned whatever the super call gives.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        handleMenuItemSelected(item, getController());
        if (item.getItemId() == CANCEL_ITEM_ID) {
            submitted = true;
            onTaskFinished(true);
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * The action item is cancel while the user can still certify, and done once review is finished
     * or the session is read-only.
     */
    @Override
    public final String getActionItems() {
        boolean canCertify = canCertify();
        if (canCertify) {
            return getString(R.string.edvir_inspection_certify_action_items_cancel);
        } else {
            return getString(R.string.edvir_inspection_certify_action_items_done);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Can run before data is present, so it gets the view model and calls loadData itself, on the
     * calling thread, when either field is missing. The result is true only for an unfinished
     * review outside read-only mode.
     */
    public final boolean canCertify() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(InspectionViewModel.class);
        }
        if (viewModel.inspection == null || viewModel.unit == null) {
            loadData();
        }

        return (viewModel.inspection.hasUnfinishedReview()
                && !SessionState.getInstance().readOnlyMode);
    }

    /**
     * Certifying needs every defect decided; for example, one pending defect out of four keeps the
     * button disabled.
     */
    public final void updateCertifyButton() {
        if (viewModel.inspection.countPendingDefects() > 0) {
            certifyButton.setEnabled(false);
        } else {
            certifyButton.setEnabled(true);
        }
    }

    /**
     * Counts decided defects as total minus pending. For 5 defects with 2 pending, the bar gets
     * max 5 and progress 3, and the text reads "3 out of 5 completed".
     */
    public final void updateReviewProgress() {
        int totalDefectCount = viewModel.inspection.getDefectArrayList().size();
        int remainingDefectCount = viewModel.inspection.countPendingDefects();
        int completeDefectCount = totalDefectCount - remainingDefectCount;
        String progressText =
                String.valueOf(completeDefectCount)
                        + " out of "
                        + String.valueOf(totalDefectCount)
                        + " completed";
        reviewProgressBar.setMax(totalDefectCount);
        reviewProgressBar.setProgress(completeDefectCount);
        reviewProgressText.setText(progressText);
    }

    /**
     * Builds one row per defect. Rows are wired to DefectResolutionListener and
     * DefectNotesClickListener unless the session is read-only.
     */
    public final class DefectListAdapter extends ArrayAdapter<UnitInspectionDefect> {

        public int layoutResId = 0;
        public final List<UnitInspectionDefect> defects;

        public DefectListAdapter(Context context, int textViewResourceId, List<UnitInspectionDefect> defects) {
            super(context, textViewResourceId, defects);
            layoutResId = textViewResourceId;
            this.defects = defects;
        }

        /**
         * Inflates a new row on each call, ignoring convertView, so every row reflects the
         * defect's current status.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            View view = inflater.inflate(layoutResId, parent, false);

            UnitInspectionDefect defect = defects.get(position);
            CheckBoxWithErrors chkDefect = view.findViewById(R.id.chkDefect);
            // RESOLVED shows as checked, and NOTRESOLVED shows as unchecked with the error state;
            // any other status is unchecked with no error.
            chkDefect.setChecked(defect.getResolvedStatus() == DefectStatus.RESOLVED);
            chkDefect.setHasErrors(defect.getResolvedStatus() == DefectStatus.NOTRESOLVED);

            if (SessionState.getInstance().readOnlyMode) {
                // Disable the view.
                chkDefect.setEnabled(false);
            } else {
                // A NOTRESOLVED defect's checkbox is disabled, but the row itself stays clickable
                // for notes.
                chkDefect.setEnabled(defect.getResolvedStatus() != DefectStatus.NOTRESOLVED);
                chkDefect.setOnCheckedChangeListener(new DefectResolutionListener(this, defect));

                LinearLayout lytDefect = view.findViewById(R.id.layoutDefectClickable);
                lytDefect.setOnClickListener(new DefectNotesClickListener(this, defect));
            }

            TextView defectNameText = view.findViewById(R.id.lblDefectName);
            defectNameText.setText(defect.getDvirDefectName());

            return view;
        }

        /**
         * Gives the row listeners access to the enclosing activity.
         */
        public final EDVIRInspectionCertifyActivity activity = EDVIRInspectionCertifyActivity.this;
    }

    /**
     * Answers the notes dialog tagged defectDialogFrag. The dialog's dataId is the defect id,
     * which defectPosition maps to a list row.
     */
    public final DefectDialogListener defectDialogListener = new DefectDialogListener() {

        @Override
        public void onAlertDialogPositiveClick(DialogFragment dialog) {
            AlertDialogFrag dialogFrag = (AlertDialogFrag) dialog;
            UnitInspectionDefect defect = null;

            // Set the defect status to RESOLVED
            int position = defectPosition(dialogFrag.dataId);
            if (defectAdapter == null) return;
            defect = defectAdapter.getItem(position);

            assert defect != null;
            // Positive answer: the defect counts as resolved and is written straight to the local
            // database.
            defect.setResolvedStatus(DefectStatus.RESOLVED);

            // Update the local database instance
            new UnitInspectionDefectDao(defect.getUnitInspectionKey()).save(defect);

            // Check the checkbox
            ListView listView = EDVIRInspectionCertifyActivity.this.defectsList;
            // getChildAt counts only on-screen rows, so the position is shifted by the first
            // visible one. A row scrolled off screen gives null and is skipped; getView rebuilds
            // it later from the saved status.
            View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
            CheckBoxWithErrors chkDefect = row == null ? null : row.findViewById(R.id.chkDefect);

            if (chkDefect != null) {
                // The listener is detached while the checked state is set, so this programmatic
                // change does not reach DefectResolutionListener. A fresh listener is attached
                // afterwards.
                chkDefect.setOnCheckedChangeListener(null);
                chkDefect.setChecked(true);
                chkDefect.allowChecking();
                chkDefect.setOnCheckedChangeListener(new DefectResolutionListener(defectAdapter, defect));
            }
            // Recounts after the status change, which can enable the certify button when this was
            // the last pending defect.
            updateReviewProgress();
            updateCertifyButton();
        }

        @Override
        public void onAlertDialogSimpleNeutralClick() {
        }

        @Override
        public void onAlertDialogNeutralClick(DialogFragment dialog) {
        }

        @Override
        public void onAlertDialogNegativeClick(DialogFragment dialog) {
            AlertDialogFrag dialogFrag = (AlertDialogFrag) dialog;

            // Unset the area commented for the selected defect
            int position = defectPosition(dialogFrag.dataId);

            // Cannot proceed without the adapter.
            if (defectAdapter == null) return;

            UnitInspectionDefect defect = defectAdapter.getItem(position);

            assert defect != null;
            // Negative answer: only the defect's notes are cleared and saved; its status is not
            // changed here.
            defect.setNotes(null);

            // Update the local database instance
            new UnitInspectionDefectDao(defect.getUnitInspectionKey()).save(defect);

            // Uses the same on-screen offset as the positive case; a null row is skipped.
            View row = defectsList.getChildAt(defectAdapter.getPosition(defect) - defectsList.getFirstVisiblePosition());
            CheckBoxWithErrors chkDefect = row == null ? null : row.findViewById(R.id.chkDefect);
            if (chkDefect != null) {
                chkDefect.setOnCheckedChangeListener(null);
                chkDefect.setChecked(false);
                chkDefect.allowChecking();
                chkDefect.setOnCheckedChangeListener(new DefectResolutionListener(defectAdapter, defect));
            }
            // Only the button is refreshed, since the status and so the progress count are
            // unchanged.
            updateCertifyButton();
        }
    };

    /** The answer to a defect's notes dialog (DefectNotesClickListener), for this screen. */
    public abstract class DefectDialogListener implements AlertDialogFrag.AlertDialogCallback {
        /**
         * Gives dialog callbacks access to the enclosing activity.
         */
        public final EDVIRInspectionCertifyActivity activity = EDVIRInspectionCertifyActivity.this;
    }

    /** The row of the defect with this id in the defect list, or -1. */
    public final int defectPosition(String dvirDefectId) {
        // Scans rows in order and returns the first id match. A null adapter stops the loop at
        // once, giving -1.
        for (int i = 0; defectAdapter != null && i < defectAdapter.getCount(); i++) {
            if (defectAdapter.getItem(i).getDvirDefectId().equals(dvirDefectId)) {
                return i;
            }
        }
        return -1;
    }
}
