/*
 * Runs the EDVIR inspection flow for one unit. loadData fills the shared UnitViewModel with the
 * unit and with its template categories and their points. For a matching powered unit it also
 * takes an odometer reading, and it builds a new unsaved UnitInspection. The screen switches
 * between a category list (currentStep 0) and one category's points (currentStep 1). Tapping a
 * point opens the pictures activity, whose result marks or clears a defect. onFinish copies the
 * defects and form fields into the inspection and starts a SaveTask, and onTaskFinished with the
 * nested dialog listeners then picks the result code and decides whether the activity closes.
 */
package com.milafen.kmb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.milafen.kmb.fragments.EDVIRInspectionCategoryFrag;
import com.milafen.kmb.fragments.EDVIRInspectionPointsFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplate;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateDefinition;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import app.eld.EobrReader;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.UnitDownloader;
import app.eld.mandate.UnitInspectionSync;
import app.eventlog.HosDataRecord;
import app.eventlog.RequestType;
import app.rules.DefectStatus;
import app.rules.InspectionType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import logging.Logger;
import model.EdvirInspectionItem;
import model.EDVIRInspection;
import app.data.dao.UnitDVIRTemplateDao;
import app.viewmodel.EventComparator;
import app.viewmodel.SortComparator;
import app.viewmodel.UnitViewModel;

/**
 * The category and points fragments report back through the two listener interfaces. All
 * inspection data lives in viewModel so it outlives recreation, while the fragment fields are
 * re-pointed at the live fragments by findContentFragment.
 */
public class EDVIRInspectionCreateActivity extends BaseActivity implements EDVIRInspectionCategoryFrag.InspectionCategoryListener, EDVIRInspectionPointsFrag.Listener {
    /**
     * Set only by SubmitRetryListener. It makes the next saveData submit pending inspections
     * instead of saving locally, and saveData clears it again.
     */
    public boolean submitRequested = false;
    public UnitViewModel viewModel;
    public EDVIRInspectionCategoryFrag categoryFrag;
    public EDVIRInspectionPointsFrag pointsFrag;
    /**
     * 0 while the category list shows and 1 while a category's points show. It is saved in
     * onSaveInstanceState, restored in onCreate and read by getActionBarTitle.
     */
    public int currentStep;

    @Override
    public final boolean saveData() {
        boolean result = false;
        UnitInspectionSync dataHolder = new UnitInspectionSync();

        // The flag is cleared before submitting, so a later save falls back to a local save unless
        // another retry sets it again.
        if(submitRequested){
            submitRequested = false;
            result = dataHolder.submitPendingInspections();
        }else {
            result = dataHolder.saveLocalInspection(viewModel.inspection);
        }

        return result;
    }

    @Override
    public final void initController() {
        controller = new UnitInspectionSync();
    }

    @Override
    public final void onActionItemSelected(int menuItemId) {
        handleMenuAction(menuItemId);
    }

    /**
     * Action 1 goes back to the category list. Action 0 asks to cancel, and its yes button reuses
     * SubmitSuccessListener, which sets submitSucceeded and calls onTaskFinished(true), so the
     * activity finishes with RESULT_CANCELED. Any other id does nothing.
     */
    public final void handleMenuAction(int action) {
        switch (action) {
            case 1:
                showCategoryFragment();
                refreshActionItems();
                return;
            case 0:
                String title = getString(R.string.edvir_inspection_create_cancel_confirmation_title);
                String message = getString(R.string.edvir_inspection_create_cancel_confirmation_message);
                String yesButtonText = getString(R.string.edvir_inspection_create_cancel_confirmation_yes);
                String noButtonText = getString(R.string.edvir_inspection_create_cancel_confirmation_no);

                // The no button only runs the default dialog click handling, so the inspection
                // stays open.
                showConfirmDialog(this, title, message, new SubmitSuccessListener(this), yesButtonText, new BaseDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        super.onClick(dialog, which);
                    }
                }, noButtonText);
                return;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each item goes through the base menu handling and then through handleMenuAction by its
        // id. The method returns true whatever the id is.
        handleMenuItemSelected(item, getController());
        handleMenuAction(item.getItemId());
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the step is saved here; the inspection data itself stays in the ViewModel.
        outState.putInt(getString(R.string.state_current_fragment), currentStep);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baselayout);
        // The ViewModel is scoped to this activity, so it survives rotation and keeps the
        // inspection that is being filled in.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(UnitViewModel.class);

        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt(getString(R.string.state_current_fragment));
        }

        // loadData sets isLoaded at its end, so a recreated activity whose model has finished
        // loading does not rebuild the inspection. A missing inspection type extra defaults to 0.
        if (!viewModel.isLoaded) {
            Intent intent = getIntent();
            int inspectionType = intent.getIntExtra(getString(R.string.edvir_extra_inspection_type), 0);
            viewModel.unitType = new InspectionType(inspectionType);
            String loadMessage = getString(R.string.edvir_fetch_local_data_spinner_loading);
            taskHolder.loadDataTask = new LoadDataTask(this, loadMessage, savedInstanceState);
            taskHolder.loadDataTask.showSpinner = true;
            taskHolder.loadDataTask.execute();
        }
    }

    @Override
    public final String getActionBarTitle() {
        // Steps other than 0 and 1 give a null title.
        switch (currentStep) {
            case 0:
                return getString(R.string.edvir_inspection_category_action_items);
            case 1:
                return getString(R.string.edvir_inspection_point_action_items);
        }

        return null;
    }

    @Override
    public final void onCategorySelected(EdvirInspectionItem selectedCategory) {
        // A null selection returns to the category list instead of showing points.
        if(selectedCategory != null){
            showPointsFragment(selectedCategory);
        } else {
            showCategoryFragment();
        }

        refreshActionItems();
    }

    @Override
    public final void onCategoryChecked(EdvirInspectionItem checkedCategory) {
        // Unlike onCategorySelected, this passes the category on without a null check, and
        // showPointsFragment reads its id.
        showPointsFragment(checkedCategory);

        refreshActionItems();
    }

    public final void showCategoryFragment() {
        // categoryFrag is replaced by a new fragment each time. onFinish later reads the remarks,
        // odometer, location and plate fields from it.
        categoryFrag = new EDVIRInspectionCategoryFrag();
        currentStep = 0;
        loadContentFragment(categoryFrag, false);
    }

    /**
     * Looks up the tapped category by id in viewModel.units and takes the entry after it as
     * nextCategory. With categories A, B, C, selecting B gives selected B and next C. Selecting C
     * leaves next null, and an unknown id leaves both null.
     */
    public final void showPointsFragment(EdvirInspectionItem selectedCategory) {
        // Both are reset first, so an id that is not in viewModel.units leaves them null instead
        // of holding the previous category.
        viewModel.selectedUnit = null;
        viewModel.nextCategory = null;

        for (EdvirInspectionItem category : viewModel.units) {
            // selectedUnit is tested before the id comparison, so the entry after the match is
            // taken on the next pass and the loop then stops.
            if (viewModel.selectedUnit != null) {
                viewModel.nextCategory = category;
                break;
            }

            if (category.id.equals(selectedCategory.id)) {
                viewModel.selectedUnit = category;
            }
        }

        pointsFrag = new EDVIRInspectionPointsFrag();
        currentStep = 1;
        loadContentFragment(pointsFrag, true);
    }

    @Override
    public final void onPointSelected(EDVIRInspection inspection) {
        // Request code 2 is the one onActivityResult handles. The point goes out as a serializable
        // extra and comes back under the same key.
        Intent intent = new Intent(this, EDVIRInspectionPicturesActivity.class);
        intent.putExtra("EDVIR_UNIT_INSPECTION", inspection);
        startActivityForResult(intent, 2);
    }

    @Override
    public final void initContent(Bundle loadedState) {
        loadControls();
        showCategoryFragment();
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();

        // After recreation the fragment manager restores the fragment that was shown, so the
        // matching field is pointed at it. onActivityResult uses pointsFrag and onFinish uses
        // categoryFrag.
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);

        if (activeFragment instanceof EDVIRInspectionCategoryFrag) {
            categoryFrag = (EDVIRInspectionCategoryFrag) activeFragment;
        } else if (activeFragment instanceof EDVIRInspectionPointsFrag) {
            pointsFrag = (EDVIRInspectionPointsFrag) activeFragment;
        }
    }

    @Override
    public final void loadData() {
        // The unit id extra is compared without a null check, so it must be present. The template
        // type and code extras are only used when a default unit is built.
        String unitId = getIntent().getStringExtra(getString(R.string.edvir_extra_unit_id));
        String vin = getIntent().getStringExtra("templateTypeId");
        String unitNumber = getIntent().getStringExtra("code");

        new UnitDownloader();
        // An all-zero unit id marks a unit that is built from its code
        if (unitId.equals("00000000-0000-0000-0000-000000000000")) {
            viewModel.unit = UnitDownloader.createDefaultUnit(unitNumber);
            viewModel.unit.setTypeId(vin);
        }
        else{
            viewModel.unit = UnitDownloader.getUnitById(unitId);
        }

        // The template is looked up by the unit's type id; when none is found, the inspection has
        // no categories.
        String templateTypeId = viewModel.unit.getTypeId();
        UnitDVIRTemplateDao templatePersist = new UnitDVIRTemplateDao();
        String[] queryArgs = {templateTypeId};
        UnitDVIRTemplate template = (UnitDVIRTemplate) templatePersist.queryItem(templatePersist.joinQuery, queryArgs);
        ArrayList<EdvirInspectionItem> convertedCategories;
        if (template == null) {
            convertedCategories = new ArrayList<>();
        } else {
            // Sized to the definition count, which is an upper bound on the number of categories.
            convertedCategories = new ArrayList<>(template.getUnitDVIRTemplateDefinitionList().size());
            // Group the template definitions into their categories
            for (UnitDVIRTemplateDefinition definition : template.getUnitDVIRTemplateDefinitionList()) {
                // A linear search finds an existing category with the definition's category id.
                // For example, definitions (X, p1), (Y, p2), (X, p3) give category X with points
                // p1 and p3 and category Y with p2, in first-seen order before sorting.
                EdvirInspectionItem category = null;
                for (EdvirInspectionItem existing : convertedCategories) {
                    if (existing.id.equals(definition.getCategoryId())) {
                        category = existing;
                        break;
                    }
                }
                if (category == null) {
                    category = new EdvirInspectionItem(definition.getCategoryId(), definition.getCategoryName(), definition.getCategorySeqNo());
                    convertedCategories.add(category);
                }
                category.points.add(new EDVIRInspection(definition));
            }
            // The categories are sorted, and then each category's points, so the next category
            // chosen in showPointsFragment follows this sorted order.
            Collections.sort(convertedCategories, new EventComparator(3));
            for (EdvirInspectionItem category : convertedCategories) {
                Collections.sort(category.points, new SortComparator(1));
            }
        }
        viewModel.units = convertedCategories;

        // A reading is taken only for a powered unit whose recorded serial equals the connected
        // device's serial. The device must also be online and the trip request must return 0;
        // otherwise distance is -1.
        if (viewModel.unit.isPoweredUnit()) {
            String currentSerialNumber = EobrReader.getInstance().getDeviceSerialNumber();
            if (currentSerialNumber != null && viewModel.unit.getEobrSerialNumber() != null && currentSerialNumber.equals(viewModel.unit.getEobrSerialNumber())) {
                float distance;
                if (EobrReader.getInstance().isOnlineState()) {
                    HosDataRecord tripReport = new HosDataRecord();
                    if (EobrReader.requestTrip(tripReport, new RequestType(1), 0, false) == 0) {
                        float odometer;
                        float offset;
                        if (SessionState.getInstance().getCurrentUser().usesKilometers()) {
                            odometer = tripReport.odometerKm;
                            offset = EobrReader.getInstance().getCalibrationBundle().getFloat(SessionState.getString(R.string.offsetparam));
                        } else {
                            // Dividing by 1.609344 turns kilometers into miles. A 1609.344 km
                            // reading with a 16.09344 km offset gives 1000 + 10 = 1010 miles.
                            odometer = tripReport.odometerKm / 1.609344F;
                            // The offset is kept in kilometers
                            offset = EobrReader.getInstance().getCalibrationBundle().getFloat(SessionState.getString(R.string.offsetparam)) / 1.609344F;
                        }
                        distance = offset + odometer;
                    } else {
                        distance = -1.0F;
                    }
                } else {
                    distance = -1.0F;
                }
                // Only a positive rounded value is stored. The -1 failure value and readings under
                // 0.5 leave viewModel.unitNumber unchanged.
                int roundedDistance = Math.round(distance);
                if (roundedDistance > 0) {
                    viewModel.unitNumber = roundedDistance;
                }
            }
        }

        UnitInspectionSync inspectionController = (UnitInspectionSync) getController();
        UnitViewModel viewModel = this.viewModel;
        Unit unit = viewModel.unit;
        InspectionType inspectionType = viewModel.unitType;

        UnitInspection inspection = new UnitInspection();
        inspection.setUnitId(unit.getUnitId());
        // This start time is what onFinish measures the inspection duration from.
        inspection.setInspectionTimestamp(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime());
        inspection.setPoweredUnit(unit.isPoweredUnit());
        inspection.setInspectionType(inspectionType);
        // A new random id is generated each time loadData builds an inspection.
        inspection.setInspectionId(UUID.randomUUID().toString());
        inspection.setSubmittedByEmployeeId(inspectionController.getCurrentUser().driver.employeeId);
        inspection.setSubmittedByEmployeeName(inspectionController.getCurrentUser().driver.name);
        inspection.setSubmitted(false);

        if (unit.getUnitId().equals("00000000-0000-0000-0000-000000000000")) {
            inspection.setTrailerNumber(unit.getCode());
        }

        viewModel.inspection = inspection;
        if (unitId.equals("00000000-0000-0000-0000-000000000000")) {
            this.viewModel.inspection.setTrailerNumber(this.viewModel.unit.getCode());
        }

        // The last GPS fix is recorded only when GPS is enabled for the current log and a fix
        // exists. onFinish later replaces it with the location field's text.
        if(SessionState.getInstance().currentLog.getEldSettings().isGpsEnabled()){
            GpsLocation location = LogEntryController.getLastGpsLocation();
            if(location != null) {
                viewModel.inspection.setLocation(location.toRecordString());
            }
        }

        // Set last, so a load that throws part way leaves isLoaded false and onCreate runs the
        // load again.
        viewModel.isLoaded = true;
    }

    @Override
    public final void onFinish() {
        UnitInspectionSync dataHolder = new UnitInspectionSync();

        ArrayList<EdvirInspectionItem> categories = viewModel.units;
        ArrayList<UnitInspectionDefect> defects = new ArrayList<>();
        ArrayList<UnitInspectionDefect> unitDefects;

        // Every point flagged hasDefect in any category becomes a defect record with PENDING
        // status. It carries its category, ids, sequence numbers, OOS flag, notes and pictures.
        for (EdvirInspectionItem category : categories) {
            unitDefects = new ArrayList<>();

            for (EDVIRInspection defect : category.points) {
                if(defect.hasDefect){
                    UnitInspectionDefect unitDefect = new UnitInspectionDefect();
                    unitDefect.setDvirCategoryId(defect.categoryId);
                    unitDefect.setDvirCategoryName(defect.categoryName);
                    unitDefect.setDvirCategorySeqNo(defect.categorySeqNo);
                    unitDefect.setDvirDefectName(defect.name);
                    unitDefect.setDvirDefectId(defect.pointId);
                    unitDefect.setDvirDefectSeqNo(defect.sequence);
                    unitDefect.setOOS(defect.isOOS);
                    unitDefect.setNotes(defect.notes);
                    unitDefect.setResolvedStatus(DefectStatus.PENDING);
                    unitDefect.setPictureList(defect.pictures);
                    unitDefects.add(unitDefect);
                }
            }
            defects.addAll(unitDefects);
        }

        viewModel.inspection.setNotes(categoryFrag.remarksEdit.getText().toString());
        // The odometer stays -1 for an unpowered unit or when the field's text is not an integer,
        // such as empty or "12.5". A parse failure is only logged.
        int currentOdometer = -1;
        if(categoryFrag.viewModel.unit.isPoweredUnit()) {
            try {
                currentOdometer = Integer.parseInt(categoryFrag.odometerEdit.getText().toString());
            } catch (Exception e) {
                Logger.log("UnhandledCatch", e.getMessage());
            }
        }
        viewModel.inspection.setOdometerReadingInMiles(currentOdometer);
        viewModel.inspection.setLocation(categoryFrag.locationEdit.getText().toString());
        viewModel.inspection.setLicensePlate(categoryFrag.licensePlateEdit.getText().toString());
        DateTime insp = viewModel.inspection.getInspectionTimestamp();
        DateTime now = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
        // The duration is the whole seconds from the load-time timestamp to now. An inspection
        // started at 10:00:00 and finished at 10:07:30 gives 450.
        int inspectionTime = Seconds.secondsBetween(insp, now).getSeconds();
        viewModel.inspection.setDuration(inspectionTime);
        viewModel.inspection.setDefectArrayList(defects);

        // When saveData runs for this task, submitRequested is false, so it takes the local-save
        // branch.
        taskHolder.saveTask = new SaveTask(this, getString(R.string.edvir_save_local_data_spinner_submitting));
        taskHolder.saveTask.execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the pictures activity started with code 2 is handled, and
        // data must then carry the returned point.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 2)) {
            // First check to see if the CLEAR button was pressed...
            boolean btnClearPressed = data.getBooleanExtra("CLEAR", false);
            EDVIRInspection returnedInspection = (EDVIRInspection) data.getSerializableExtra("EDVIR_UNIT_INSPECTION");

            // Points are matched by pointId within the selected category only. A point not found
            // there is ignored in both branches.
            if (btnClearPressed) {
                EDVIRInspection selectedInspection = null;
                for (EDVIRInspection checkInspection : viewModel.selectedUnit.points) {
                    if (checkInspection.pointId.equals(returnedInspection.pointId)) {
                        selectedInspection = checkInspection;
                        break;
                    }
                }
                if (selectedInspection != null){
                    // Clearing acts only on a point that had a defect. The point stays checked but
                    // loses its defect, notes and pictures, and the list, progress and next button
                    // are redrawn.
                    if (selectedInspection.hasDefect) {
                        selectedInspection.checked = true;
                        selectedInspection.hasDefect = false;
                        selectedInspection.notes = null;
                        selectedInspection.pictures = null;

                        pointsFrag.adapter.notifyDataSetChanged();
                        pointsFrag.updateProgress();
                        pointsFrag.updateNextButton();
                    }
                }
            } else {
                EDVIRInspection selectedInspection = null;
                for (EDVIRInspection checkInspection : viewModel.selectedUnit.points) {
                    if (checkInspection.pointId.equals(returnedInspection.pointId)) {
                        selectedInspection = checkInspection;
                        break;
                    }
                }
                if (selectedInspection != null){
                    // Otherwise the point is marked checked with a defect and takes the returned
                    // notes and pictures.
                    selectedInspection.checked = true;
                    selectedInspection.hasDefect = true;
                    selectedInspection.notes = returnedInspection.notes;
                    selectedInspection.pictures = returnedInspection.pictures;
                    pointsFrag.adapter.notifyDataSetChanged();
                    pointsFrag.updateProgress();
                    pointsFrag.updateNextButton();
                }
            }
        }
    }

    /**
     * Retry-now button of the failure dialog. It sets submitRequested and runs a new SaveTask, so
     * saveData submits pending inspections instead of saving locally.
     */
    public static final class SubmitRetryListener extends BaseDialogClickListener {
        public final EDVIRInspectionCreateActivity activity;

        public SubmitRetryListener(EDVIRInspectionCreateActivity activity) {
            // activity.super() is Java's qualified superclass constructor call. It supplies the
            // enclosing activity that the inner BaseDialogClickListener class needs, because this
            // nested class is static.
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.submitRequested = true;

            String message = activity.getString(R.string.edvir_save_local_data_spinner_submitting);
            activity.taskHolder.saveTask = new SaveTask(activity, message);
            activity.taskHolder.saveTask.execute();
            super.onClick(dialog, which);
        }
    }

    /**
     * Yes button of the cancel confirmation. Setting submitSucceeded makes onTaskFinished(true)
     * finish with RESULT_CANCELED instead of RESULT_OK.
     */
    public static final class SubmitSuccessListener extends BaseDialogClickListener {
        public final EDVIRInspectionCreateActivity activity;

        public SubmitSuccessListener(EDVIRInspectionCreateActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.submitSucceeded = true;

            activity.onTaskFinished(true);
            super.onClick(dialog, which);
        }
    }

    /**
     * Retry-later button of the failure dialog. It shows a second message, and confirming that
     * message finishes with RESULT_OK without retrying.
     */
    public static final class RetryLaterListener extends BaseDialogClickListener {
        public final EDVIRInspectionCreateActivity activity;

        public RetryLaterListener(EDVIRInspectionCreateActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String title = activity.getString(R.string.edvir_submission_failed_alert_title);
            String message = activity.getString(R.string.edvir_submission_failed_alert_message_2);

            activity.showMessageDialog(activity, title, message, new RetryLaterConfirmListener(this));
            super.onClick(dialog, which);
        }

        public static final class RetryLaterConfirmListener extends BaseDialogClickListener {
            public final RetryLaterListener retryLaterListener;

            public RetryLaterConfirmListener(RetryLaterListener retryLaterListener) {
                retryLaterListener.activity.super();
                this.retryLaterListener = retryLaterListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                retryLaterListener.activity.setResult(Activity.RESULT_OK);
                retryLaterListener.activity.finish();
                super.onClick(dialog, which);
            }
        }
    }

    /**
     * Set only by SubmitSuccessListener; when true, a successful finish reports RESULT_CANCELED.
     */
    public boolean submitSucceeded = false;
    @Override
    public final void onTaskFinished(boolean success) {
        // On success the activity finishes at once; on failure the user is offered retry now or
        // retry later.
        if (success) {
            if(submitSucceeded) {
                setResult(Activity.RESULT_CANCELED);
            }else{
                setResult(Activity.RESULT_OK);
            }
            finish();
        } else {
            String title = getString(R.string.edvir_submission_failed_alert_title);
            String message = getString(R.string.edvir_submission_failed_alert_message);
            String noButtonText = getString(R.string.edvir_submission_failed_alert_retry_later);
            String yesButtonText = getString(R.string.edvir_submission_failed_alert_retry_now);

            showConfirmDialog(this, title, message, new SubmitRetryListener(this), yesButtonText, new RetryLaterListener(this), noButtonText);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back on the category list asks before leaving, and back on a points list returns to the
        // categories. With any other fragment in the container it does nothing.
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (curFragment instanceof EDVIRInspectionCategoryFrag) {
            String title = getString(R.string.edvir_inspection_create_cancel_confirmation_title);
            String message = getString(R.string.edvir_inspection_create_cancel_confirmation_message);
            String yesButtonText = getString(R.string.edvir_inspection_create_cancel_confirmation_yes);
            String noButtonText = getString(R.string.edvir_inspection_create_cancel_confirmation_no);

            showConfirmDialog(this, title, message, new CancelBackListener(this), yesButtonText, new BaseDialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    super.onClick(dialog, which);
                }
            }, noButtonText);
        } else if (curFragment instanceof EDVIRInspectionPointsFrag) {
            showCategoryFragment();
            refreshActionItems();
        }
    }

    // Lets the dialog listeners run the default back handling without the confirmation dialog.
    public static void callSuperOnBackPressed(EDVIRInspectionCreateActivity activity){
        activity.invokeSuperOnBackPressed();
    }

    /**
     * super.onBackPressed can only be called from inside the activity. This wrapper lets
     * callSuperOnBackPressed bypass the override above, which would only show the dialog again.
     */
    private void invokeSuperOnBackPressed() {
        super.onBackPressed();
    }

    public static final class CancelBackListener extends BaseDialogClickListener {
        public final EDVIRInspectionCreateActivity activity;

        public CancelBackListener(EDVIRInspectionCreateActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // RESULT_CANCELED is set before the default back handling closes the activity.
            activity.setResult(Activity.RESULT_CANCELED);
            EDVIRInspectionCreateActivity.callSuperOnBackPressed(activity);
            super.onClick(dialog, which);
        }
    }
}
