/*
 * Shows one stored vehicle inspection and its defects, lets the driver open a defect for review,
 * and saves or submits the inspection. onCreate binds the views and gets an InspectionViewModel.
 * If that model is not yet complete it starts a LoadDataTask with a spinner; otherwise it calls
 * initContent directly. loadData fills the model's inspection and unit. A defect resolved on the
 * review screen comes back through onActivityResult and is marked resolved in the same list the
 * adapter shows. The certify button starts a SaveTask; saveData either saves locally or, after a
 * retry from the failure dialog, submits pending inspections.
 */
package com.milafen.kmb;

import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import com.milafen.kmbui.R;
import app.eld.mandate.UnitDownloader;
import app.eld.mandate.UnitInspectionSync;
import app.data.dao.UnitInspectionDao;
import app.data.compliance.Repository;
import app.state.SessionState;
import viewholders.DvirDeferredInspectionCertifyBinding;
import app.viewmodel.InspectionViewModel;

import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

/**
 * Activity to allow user to view and submit deferred DVIR
 */
public class DVIRDeferredInspectionCertifyActivity extends BaseActivity
{
	public static final int INITIAL_INDEX = 0;
    /**
     * Holds the inspection, its unit and the isComplete flag; coming from ViewModelProvider, it
     * outlives activity recreation, so the data is not reloaded.
     */
    public InspectionViewModel certifyViewModel;
    public DvirDeferredInspectionCertifyBinding binding;
    /**
     * Set to true only by SubmitRetryNowListener; saveData reads it and clears it, so only the
     * save that follows a retry submits pending inspections and any later save goes back to a
     * local save.
     */
    public boolean submitting = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflated with no parent; the root is cast to ConstraintLayout below, so the layout's top
        // view must be one.
        View root = getLayoutInflater().inflate(R.layout.dvir_deferred_inspection_certify, null, false);
        // Bind the layout's views; a missing view is reported by its resource name
        int viewId = R.id.btnCertify;
        Button btnCertify = (Button) ViewUtils.findChildViewById(viewId, root);
        if (btnCertify != null) {
            // viewId is reassigned before each lookup, so when the chain falls through it still
            // holds the ID of the first view that came back null.
            viewId = R.id.listDefects;
            ListView listDefects = (ListView) ViewUtils.findChildViewById(viewId, root);
            if (listDefects != null) {
                viewId = R.id.txtLabelCertificationTypeAndDate;
                TextView txtLabelCertificationTypeAndDate = (TextView) ViewUtils.findChildViewById(viewId, root);
                if (txtLabelCertificationTypeAndDate != null) {
                    viewId = R.id.txtLabelDefects;
                    TextView txtLabelDefects = (TextView) ViewUtils.findChildViewById(viewId, root);
                    if (txtLabelDefects != null) {
                        viewId = R.id.txtLabelInspectionTypeAndDate;
                        TextView txtLabelInspectionTypeAndDate = (TextView) ViewUtils.findChildViewById(viewId, root);
                        if (txtLabelInspectionTypeAndDate != null) {
                            viewId = R.id.txtLabelLicencePlate;
                            // These label views are only checked for presence and are not passed
                            // to the binding.
                            if ((TextView) ViewUtils.findChildViewById(viewId, root) != null) {
                                viewId = R.id.txtLabelLocation;
                                if ((TextView) ViewUtils.findChildViewById(viewId, root) != null) {
                                    viewId = R.id.txtLabelOdometer;
                                    if ((TextView) ViewUtils.findChildViewById(viewId, root) != null) {
                                        viewId = R.id.txtLabelRemarks;
                                        if ((TextView) ViewUtils.findChildViewById(viewId, root) != null) {
                                            viewId = R.id.txtLicencePlate;
                                            TextView txtLicencePlate = (TextView) ViewUtils.findChildViewById(viewId, root);
                                            if (txtLicencePlate != null) {
                                                viewId = R.id.txtLocation;
                                                TextView txtLocation = (TextView) ViewUtils.findChildViewById(viewId, root);
                                                if (txtLocation != null) {
                                                    viewId = R.id.txtOdometer;
                                                    TextView txtOdometer = (TextView) ViewUtils.findChildViewById(viewId, root);
                                                    if (txtOdometer != null) {
                                                        viewId = R.id.txtRemarks;
                                                        TextView txtRemarks = (TextView) ViewUtils.findChildViewById(viewId, root);
                                                        if (txtRemarks != null) {
                                                            viewId = R.id.txtUnitNumber;
                                                            TextView txtUnitNumber = (TextView) ViewUtils.findChildViewById(viewId, root);
                                                            if (txtUnitNumber != null) {
                                                                ConstraintLayout layout = (ConstraintLayout) root;
                                                                binding = new DvirDeferredInspectionCertifyBinding(layout, btnCertify, listDefects,
                                                                        txtLabelCertificationTypeAndDate, txtLabelDefects, txtLabelInspectionTypeAndDate,
                                                                        txtLicencePlate, txtLocation, txtOdometer, txtRemarks, txtUnitNumber);
                                                                setContentView(layout);
                                                                certifyViewModel = new ViewModelProvider(this).get(InspectionViewModel.class);
                                                                // isComplete is false on first creation, so data is
                                                                // loaded by a task with a spinner; after recreation
                                                                // the model already holds the inspection and unit,
                                                                // so the content is built at once.
                                                                if (!certifyViewModel.isComplete) {
                                                                    taskHolder.loadDataTask = new LoadDataTask(this, getString(R.string.edvir_fetch_local_data_spinner_loading), savedInstanceState);
                                                                    taskHolder.loadDataTask.showSpinner = true;
                                                                    taskHolder.loadDataTask.execute();
                                                                }
                                                                else {
                                                                    initContent(savedInstanceState);
                                                                }
                                                                // Returning here skips the exception below, which is
                                                                // reached only when a view lookup failed.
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
                }
            }
        }
        // getResourceName turns the failing ID into its resource name for the message.
        String message = "Missing required view with ID: ".concat(root.getResources().getResourceName(viewId));
        throw new NullPointerException(message);
    }

    @Override
    public final void initController() { controller = new UnitInspectionSync(); }

    @Override
    public final void loadData() {
        Intent thisIntent = getIntent();
        // The inspection ID arrives as an intent extra whose key is a string resource.
        String uniqueID = thisIntent.getStringExtra(getString(R.string.edvir_extra_inspection_id));
        new UnitInspectionSync();
        Repository<UnitInspection> inspectionRepository = new UnitInspectionDao();
        // The inspection ID is the single query argument; the unit lookup below reads its unit ID
        // from this result.
        certifyViewModel.inspection = inspectionRepository.queryItem(UnitInspectionDao.selectByInspectionIdQuery, new String[]{uniqueID});
        new UnitDownloader();
        certifyViewModel.unit = UnitDownloader.getUnitById(certifyViewModel.inspection.getUnitId());
        // Set only after both inspection and unit are filled, so initContent can rely on both.
        certifyViewModel.isComplete = true;
    }

    @Override
    public final boolean saveData() {
        UnitInspectionSync inspectionSync = new UnitInspectionSync();
        // The flag is cleared before submitting, so a second save without another retry takes the
        // local-save path.
        if (submitting) {
            submitting = false;
            return inspectionSync.submitPendingInspections();
        }
        // The normal path saves the inspection object itself, including defect statuses changed in
        // onActivityResult.
        return inspectionSync.saveLocalInspection(certifyViewModel.inspection);
    }

    @Override
    public final void onTaskFinished(boolean result) {
        // True closes with RESULT_OK; false shows a two-choice dialog, retry now or retry later.
        if (result) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            showConfirmDialog(this,
                    getString(R.string.edvir_submission_failed_alert_title),
                    getString(R.string.edvir_submission_failed_alert_message),
                    new SubmitRetryNowListener(),
                    getString(R.string.edvir_submission_failed_alert_retry_now),
                    new RetryLaterListener(),
                    getString(R.string.edvir_submission_failed_alert_retry_later)
            );
        }
    }

    @Override
    public final void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when a defect row opens the review screen. Only its
        // resolve button sets result data; cancel and OK finish without data, so data is null and
        // nothing changes. The result code is not checked.
        if (requestCode == 1 && data != null) {
            String defectId = data.getStringExtra("defectId");
            // Update status of all unit inspection defects matching ID that was passed back from review screen to "resolved"
            certifyViewModel.inspection.getDefectArrayList().forEach(d -> { if (d.getDvirDefectId().equals(defectId)) d.setResolvedStatus(app.rules.DefectStatus.RESOLVED); });
            // Any single resolution enables certify, even if other defects are still unresolved.
            binding.btnCertify.setEnabled(true);
            // Redraws the visible rows so getView reads the new statuses.
            binding.listDefects.invalidateViews();
        }
    }

    @Override
    public final void initContent(@Nullable Bundle savedInstanceState)
	{
        prepareContentView();
        if (certifyViewModel.inspection.hasNotes()) {
            binding.txtRemarks.setText(certifyViewModel.inspection.getNotes());
        }
        binding.txtUnitNumber.setText(certifyViewModel.unit.getCode());

        // The current user's rule-set time zone is used for both the inspection date and the
        // certification date.
        TimeZone tz = SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone();
        String formattedDate = certifyViewModel.inspection.getInspectionTimestamp().toString(DateFormats.DATE_TIME_FORMATTER.withZone(DateTimeZone.forTimeZone(tz)));
        // Inspection type value 1 gives the pre-trip title and 2 the post-trip title; any other
        // value gives null.
        String inspectionTypeName = (certifyViewModel.inspection.getInspectionType().value == 1) ? getString(R.string.edvir_pretrip_title) : (certifyViewModel.inspection.getInspectionType().value == 2) ? getString(R.string.edvir_posttrip_title) : null;
        binding.txtLabelInspectionTypeAndDate.setText(String.format(getString(R.string.edvir_inspection_type_and_date_format), inspectionTypeName, formattedDate));

        // An odometer value of -1 means there is no reading, so the field is left empty; for
        // example, 12500 is shown as "12500".
        String odometerReading = certifyViewModel.inspection.getOdometerReadingInMiles() != -1 ? String.valueOf(certifyViewModel.inspection.getOdometerReadingInMiles()) : "";
        binding.txtOdometer.setText(odometerReading);
        binding.txtLicencePlate.setText(certifyViewModel.inspection.getLicensePlate());
        binding.txtLocation.setText(certifyViewModel.inspection.getLocation());

        // The certification label is shown only when both a name and a date are present; otherwise
        // it is removed from the layout.
        if (certifyViewModel.inspection.getCertifiedByName() != null && certifyViewModel.inspection.getCertifiedByDate() != null) {
            String formattedCertDate = certifyViewModel.inspection.getCertifiedByDate().toString(DateFormats.DATE_TIME_FORMATTER.withZone(DateTimeZone.forTimeZone(tz)));
            binding.txtLabelCertificationTypeAndDate.setText(String.format(getString(R.string.edvir_certification_type_and_date_format), certifyViewModel.inspection.getCertifiedByName(), formattedCertDate));
        }
        else {
            binding.txtLabelCertificationTypeAndDate.setVisibility(View.GONE);
        }

        if (certifyViewModel.inspection.hasDefects()) {
            // The adapter gets the inspection's own defect list, so status changes made to that
            // list appear on redraw.
            DefectListAdapter adapter = new DefectListAdapter(this, R.layout.edvir_deferred_inspection_certify_list_item, certifyViewModel.inspection.getDefectArrayList());
            binding.txtLabelDefects.setVisibility(View.VISIBLE);
            binding.listDefects.setVisibility(View.VISIBLE);
            binding.listDefects.setAdapter(adapter);
            // In read-only mode the defect rows are shown but tapping them does nothing.
            if (!SessionState.getInstance().readOnlyMode) {
                // Open the selected defect in the review screen
                binding.listDefects.setOnItemClickListener((parent, itemView, position, id) -> {
                    // The position indexes the same list the adapter displays.
                    UnitInspectionDefect defect = certifyViewModel.inspection.getDefectArrayList().get(position);
                    Intent intent = new Intent(this, DVIRReviewDefectScreen.class);
                    intent.putExtra("DEFECT_ID", defect.getDvirDefectId());
                    // The key is cast to long because the review screen reads it with getLong.
                    // Stored as an int, it would read back as 0.
                    intent.putExtra("UNIT_INSPECTION_ID", (long) defect.getUnitInspectionKey());
                    // Request code 1 matches the check in onActivityResult.
                    startActivityForResult(intent, 1);
                });
            }
        }
        else {
            binding.txtLabelDefects.setVisibility(View.GONE);
            binding.listDefects.setVisibility(View.GONE);
        }

        // With no defects, all defects resolved, or read-only mode, the button reads Done and only
        // closes the screen, without saving.
        if (!certifyViewModel.inspection.hasDefects() || certifyViewModel.inspection.isFullyResolved() || SessionState.getInstance().readOnlyMode) {
            binding.btnCertify.setText(R.string.done);
            binding.btnCertify.setOnClickListener(view -> finish());
        }
        else {
            // The button starts enabled only for an inspection submitted and awaiting repair;
            // otherwise it stays disabled until a defect is resolved on the review screen.
            if (certifyViewModel.inspection.isSubmittedAndAwaitingRepair()) {
                binding.btnCertify.setEnabled(true);
            }
            else {
                binding.btnCertify.setEnabled(false);
            }

            binding.btnCertify.setOnClickListener(view -> {
                // submitting is false on this path, so saveData saves the inspection locally.
                taskHolder.saveTask = new SaveTask(this, "Submitting...");
                taskHolder.saveTask.execute();
            });
        }
	}

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // In read-only mode no items are added, but true is still returned.
        if (SessionState.getInstance().readOnlyMode) {
            return true;
        }
        populateOptionsMenu(menu);
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }

    /**
     * Custom click listener that handles retrying the submission
     */
    public final class SubmitRetryNowListener extends BaseDialogClickListener {
        @Override
        public void onClick(DialogInterface dialog, int choice) {
            // Set before the task starts so that saveData takes the submit-pending path.
            submitting = true;
            taskHolder.saveTask = new SaveTask(DVIRDeferredInspectionCertifyActivity.this, "Submitting...");
            taskHolder.saveTask.execute();
            super.onClick(dialog, choice);
        }
    }

    /**
     * Click listener for the retry-later choice; shows a follow-up dialog whose listener closes the activity
     */
    public final class RetryLaterListener extends BaseDialogClickListener {
        @Override
        public void onClick(DialogInterface dialog, int choice) {
            // Instead of retrying, shows a second message whose only listener closes the activity.
            showMessageDialog(DVIRDeferredInspectionCertifyActivity.this,
                    getString(R.string.edvir_submission_failed_alert_title),
                    getString(R.string.edvir_submission_failed_alert_message_2),
                    new ExitAfterFailureListener()
            );

            super.onClick(dialog, choice);
        }

        /**
         * Custom click listener that handles dialog interaction and closes the parent activity
         */
        public final class ExitAfterFailureListener extends BaseDialogClickListener {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                // Closes without setResult, so the caller receives RESULT_CANCELED.
                finish();
                super.onClick(dialog, choice);
            }
        }
    }

    /**
     * List adapter that shows each inspection defect with a label for its status
     */
    public final class DefectListAdapter extends ArrayAdapter<UnitInspectionDefect> {
        /**
         * The same list object the adapter was built with, used here for lookups by position.
         */
        public final List<UnitInspectionDefect> defects;
        public int layoutResId = 0;
        public DefectListAdapter(Context context, int layoutResId, List<UnitInspectionDefect> defectList) {
            super(context, layoutResId, defectList);
            this.layoutResId = layoutResId;
            defects = defectList;
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so the white
            // text set for out-of-service rows never carries over to another row.
            View rowView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            TextView name = rowView.findViewById(R.id.lblDefectName);
            TextView status = rowView.findViewById(R.id.lblDefectStatus);
            UnitInspectionDefect defect = defects.get(position);

            // Set defect name label
            name.setText(defect.getDvirDefectName());

            // Set defect status label based on back end value
            if (defect.isPendingNotOos()) {
                status.setText(R.string.edvir_unresolved);
                status.setBackground(getResources().getDrawable(R.drawable.rounded_corner_sun_glow, null));
            }
            else if (defect.isResolved()) {
                status.setText(R.string.edvir_resolved);
                status.setBackground(getResources().getDrawable(R.drawable.rounded_corner_aquamarine, null));
            }
            else if (defect.isNotResolvedAndNotOos()) {
                status.setText(R.string.edvir_deferred);
                status.setBackground(getResources().getDrawable(R.drawable.rounded_corner_purple, null));
            }
            else if (defect.isOosUnresolved()) {
                status.setText(R.string.edvir_out_of_service);
                // Only the out-of-service label changes the text colour, for contrast on the red
                // background.
                status.setTextColor(Color.WHITE);
                status.setBackground(getResources().getDrawable(R.drawable.rounded_corner_red, null));
            }
            else {
                status.setVisibility(View.GONE);
            }

            return rowView;
        }
    }
}
