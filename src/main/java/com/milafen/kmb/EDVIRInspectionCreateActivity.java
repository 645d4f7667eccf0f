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
import com.milafen.kmb.share.FetchLocalDataTask;
import com.milafen.kmb.share.SaveLocalDataTask;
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

import app.timesync.TimeKeeper;
import controllers.GpsController;
import controllers.UnitController;
import controllers.UnitDVIRTemplateController;
import controllers.UnitInspectionController;
import devices.DeviceManager;
import enums.DefectStatusEnum;
import enums.InspectionTypeEnum;
import logging.Logger;
import models.InspectionCategory;
import models.InspectionPoint;
import app.data.dao.UnitDVIRTemplateDao;
import reports.TripReport;
import app.state.SessionState;
import viewmodels.CategoryComparator;
import viewmodels.EDVIRInspectionCreateViewModel;
import viewmodels.PointComparator;

/**
 * Two-step inspection screen: step 0 lists the categories and step 1 shows the points of one
 * category. currentStep tracks the step shown and survives recreation through the saved state.
 */
public class EDVIRInspectionCreateActivity extends BaseActivity implements EDVIRInspectionCategoryFrag.InspectionCategoryListener, EDVIRInspectionPointsFrag.Listener {
    /**
     * Set only by SubmitRetryListener. It switches the next canSaveState call from a local save to
     * submitting the pending inspections.
     */
    public boolean submitRequested = false;
    public EDVIRInspectionCreateViewModel viewModel;
    public EDVIRInspectionCategoryFrag categoryFrag;
    public EDVIRInspectionPointsFrag pointsFrag;
    public int currentStep;

    @Override
    public final boolean canSaveState() {
        boolean result = false;
        UnitInspectionController dataHolder = new UnitInspectionController();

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
        controller = new UnitInspectionController();
    }

    @Override
    public final void onActionItemSelected(int menuItemId) {
        handleMenuAction(menuItemId);
    }

    public final void handleMenuAction(int action) {
        switch (action) {
            // Action 1 goes back to the category list. Action 0 asks before leaving, and "yes"
            // finishes through SubmitSuccessListener with RESULT_CANCELED.
            case 1:
                showCategoryFragment();
                refreshActionItems();
                return;
            case 0:
                String title = getString(R.string.edvir_inspection_create_cancel_confirmation_title);
                String message = getString(R.string.edvir_inspection_create_cancel_confirmation_message);
                String yesButtonText = getString(R.string.edvir_inspection_create_cancel_confirmation_yes);
                String noButtonText = getString(R.string.edvir_inspection_create_cancel_confirmation_no);

                // The "no" listener only runs the base click handling, so the dialog closes and
                // the inspection stays open.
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
        // Menu ids are also passed through handleMenuAction, so ids 0 and 1 act the same here as
        // in onMenuItemSelected.
        handleMenuItem(item, getMenuItemList());
        handleMenuAction(item.getItemId());
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated activity reports the step it was on.
        outState.putInt(getString(R.string.state_current_fragment), currentStep);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baselayout);
        // The view model outlives recreation. dataLoaded keeps the inspection from being rebuilt,
        // which would give it a new id and start time.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(EDVIRInspectionCreateViewModel.class);

        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt(getString(R.string.state_current_fragment));
        }

        if (!viewModel.dataLoaded) {
            Intent intent = getIntent();
            // A missing extra yields type 0.
            int inspectionType = intent.getIntExtra(getString(R.string.edvir_extra_inspection_type), 0);
            viewModel.inspectionType = new InspectionTypeEnum(inspectionType);
            String loadMessage = getString(R.string.edvir_fetch_local_data_spinner_loading);
            taskHolder.fetchLocalDataTask = new FetchLocalDataTask(this, loadMessage, savedInstanceState);
            taskHolder.fetchLocalDataTask.blockUi = true;
            taskHolder.fetchLocalDataTask.execute();
        }
    }

    @Override
    public final String getActionBarTitle() {
        // Any step other than 0 or 1 yields no title.
        switch (currentStep) {
            case 0:
                return getString(R.string.edvir_inspection_category_action_items);
            case 1:
                return getString(R.string.edvir_inspection_point_action_items);
        }

        return null;
    }

    @Override
    public final void onCategorySelected(InspectionCategory selectedCategory) {
        if(selectedCategory != null){
            showPointsFragment(selectedCategory);
        } else {
            showCategoryFragment();
        }

        refreshActionItems();
    }

    @Override
    public final void onCategoryChecked(InspectionCategory checkedCategory) {
        showPointsFragment(checkedCategory);

        refreshActionItems();
    }

    public final void showCategoryFragment() {
        categoryFrag = new EDVIRInspectionCategoryFrag();
        currentStep = 0;
        loadContentFragment(categoryFrag, false);
    }

    /**
     * Looks up the tapped category by id in viewModel.categories and takes the entry after it as
     * nextCategory. With categories A, B, C, selecting B gives selected B and next C. Selecting C
     * leaves next null, and an unknown id leaves both null.
     */
    public final void showPointsFragment(InspectionCategory selectedCategory) {
        viewModel.selectedCategory = null;
        viewModel.nextCategory = null;

        for (InspectionCategory category : viewModel.categories) {
            if (viewModel.selectedCategory != null) {
                viewModel.nextCategory = category;
                break;
            }

            if (category.id.equals(selectedCategory.id)) {
                viewModel.selectedCategory = category;
            }
        }

        pointsFrag = new EDVIRInspectionPointsFrag();
        currentStep = 1;
        loadContentFragment(pointsFrag, true);
    }

    @Override
    public final void onInspectionRequested(InspectionPoint inspection) {
        Intent intent = new Intent(this, EDVIRInspectionPicturesActivity.class);
        intent.putExtra("EDVIR_UNIT_INSPECTION", inspection);
        // Request code 2 is what onActivityResult checks for.
        startActivityForResult(intent, 2);
    }

    @Override
    public final void onRestoreState(Bundle loadedState) {
        // After the data load the screen always starts again at the category list, whatever step
        // was saved.
        loadControls();
        showCategoryFragment();
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();

        // Only the fragment in content_fragment is re-bound. The other reference keeps whatever it
        // held.
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);

        if (activeFragment instanceof EDVIRInspectionCategoryFrag) {
            categoryFrag = (EDVIRInspectionCategoryFrag) activeFragment;
        } else if (activeFragment instanceof EDVIRInspectionPointsFrag) {
            pointsFrag = (EDVIRInspectionPointsFrag) activeFragment;
        }
    }

    @Override
    public final void loadInspectionData() {
        String unitId = getIntent().getStringExtra(getString(R.string.edvir_extra_unit_id));
        String vin = getIntent().getStringExtra("templateTypeId");
        String unitNumber = getIntent().getStringExtra("code");

        UnitController unitDataHolder = new UnitController();
        // An all-zero unit id marks a unit that is built from its code
        if (unitId.equals("00000000-0000-0000-0000-000000000000")) {
            viewModel.unit = UnitController.createDefaultUnit(unitNumber);
            viewModel.unit.setTemplateTypeId(vin);
        }
        else{
            viewModel.unit = UnitController.getUnitByNumber(unitId);
        }

        new UnitDVIRTemplateController();
        String templateTypeId = viewModel.unit.getTemplateTypeId();
        UnitDVIRTemplateDao templatePersist = new UnitDVIRTemplateDao();
        String[] queryArgs = {templateTypeId};
        UnitDVIRTemplate template = (UnitDVIRTemplate) templatePersist.queryItem(templatePersist.joinQuery, queryArgs);
        // Definitions are grouped by category id. The description and sort order of a category
        // come from its first definition. Categories are then sorted, and the points inside each
        // one. Without a template the list is empty.
        ArrayList<InspectionCategory> convertedCategories;
        if (template == null) {
            convertedCategories = new ArrayList<>();
        } else {
            convertedCategories = new ArrayList<>(template.getDefinitions().size());
            // Group the template definitions into their categories
            for (UnitDVIRTemplateDefinition definition : template.getDefinitions()) {
                InspectionCategory category = null;
                for (InspectionCategory existing : convertedCategories) {
                    if (existing.id.equals(definition.getCategoryId())) {
                        category = existing;
                        break;
                    }
                }
                if (category == null) {
                    category = new InspectionCategory(definition.getCategoryId(), definition.getCategoryDescription(), definition.getCategorySortOrder());
                    convertedCategories.add(category);
                }
                category.points.add(new InspectionPoint(definition));
            }
            Collections.sort(convertedCategories, new CategoryComparator(3));
            for (InspectionCategory category : convertedCategories) {
                Collections.sort(category.points, new PointComparator(1));
            }
        }
        viewModel.categories = convertedCategories;

        // The odometer is read from the device only for a power unit whose device serial number
        // matches the connected device. Any failure leaves distance at -1.
        if (viewModel.unit.isPowerUnit()) {
            getController(UnitInspectionController.class);
            String currentSerialNumber = DeviceManager.getInstance().getSerialNumber();
            if (currentSerialNumber != null && viewModel.unit.getDeviceSerialNumber() != null && currentSerialNumber.equals(viewModel.unit.getDeviceSerialNumber())) {
                getController(UnitInspectionController.class);
                DeviceManager.getInstance();
                float distance;
                if (DeviceManager.isConnected()) {
                    TripReport tripReport = new TripReport();
                    // A return value of 0 is the only one taken as a good trip read.
                    if (DeviceManager.getInstance().readTripData(tripReport, false) == 0) {
                        float odometer;
                        float offset;
                        if (SessionState.getInstance().getCurrentUser().usesKilometers()) {
                            odometer = tripReport.odometer;
                            offset = DeviceManager.getInstance().getParameters().getFloat("OffsetParam");
                        } else {
                            odometer = tripReport.getOdometerInMiles();
                            // The offset is kept in kilometers
                            offset = DeviceManager.getInstance().getParameters().getFloat("OffsetParam") / 1.609344F;
                        }
                        // For example, an offset of 16.09344 km becomes 10 miles, and with a trip
                        // odometer of 1000 miles the distance is 1010.
                        distance = offset + odometer;
                    } else {
                        distance = -1.0F;
                    }
                } else {
                    distance = -1.0F;
                }
                int roundedDistance = Math.round(distance);
                // Only a positive rounded distance is kept, so -1 and 0 leave the view model's
                // odometer unchanged.
                if (roundedDistance > 0) {
                    viewModel.odometer = roundedDistance;
                }
            }
        }

        UnitInspectionController inspectionController = getController(UnitInspectionController.class);
        EDVIRInspectionCreateViewModel viewModel = this.viewModel;
        Unit unit = viewModel.unit;
        InspectionTypeEnum inspectionType = viewModel.inspectionType;

        UnitInspection inspection = new UnitInspection();
        inspection.setUnitId(unit.getUnitId());
        // Also the start time. onFinish measures the inspection duration from this value.
        inspection.setInspectionDate(((TimeKeeper) TimeKeeper.getInstance()).now());
        inspection.setPowerUnit(unit.isPowerUnit());
        inspection.setInspectionType(inspectionType);
        // A random id per new inspection. The dataLoaded guard keeps it stable across recreation.
        inspection.setInspectionId(UUID.randomUUID().toString());
        inspection.setEmployeeId(inspectionController.getCurrentUser().credentials.employeeId);
        inspection.setEmployeeName(inspectionController.getCurrentUser().credentials.employeeName);
        inspection.setSubmitted(false);

        if (unit.getUnitId().equals("00000000-0000-0000-0000-000000000000")) {
            inspection.setUnitCode(unit.getUnitCode());
        }

        viewModel.inspection = inspection;
        if (unitId.equals("00000000-0000-0000-0000-000000000000")) {
            this.viewModel.inspection.setUnitCode(this.viewModel.unit.getUnitCode());
        }

        // GPS text is filled in only when the log's ELD settings enable GPS and a location is
        // available. onFinish later replaces it with the text in the category screen.
        if(SessionState.getInstance().currentLog.getEldSettings().isGpsEnabled()){
            GpsLocation location = new GpsController().getCurrentLocation(true);
            if(location != null) {
                viewModel.inspection.setGpsLocation(location.getLocationText());
            }
        }

        viewModel.dataLoaded = true;
    }

    @Override
    public final void onFinish() {
        // Requires categoryFrag to be set, because remarks, odometer and location are read from
        // its fields.
        UnitInspectionController dataHolder = new UnitInspectionController();

        ArrayList<InspectionCategory> categories = viewModel.categories;
        ArrayList<UnitInspectionDefect> defects = new ArrayList<>();
        ArrayList<UnitInspectionDefect> unitDefects;

        // Only points marked hasDefect become defects, each created as PENDING. Defects are listed
        // category by category in the current sort order.
        for (InspectionCategory category : categories) {
            unitDefects = new ArrayList<>();

            for (InspectionPoint defect : category.points) {
                if(defect.hasDefect){
                    UnitInspectionDefect unitDefect = new UnitInspectionDefect();
                    unitDefect.setCategoryId(defect.categoryId);
                    unitDefect.setCategoryDescription(defect.categoryDescription);
                    unitDefect.setCategorySortOrder(defect.categorySortOrder);
                    unitDefect.setPointDescription(defect.pointDescription);
                    unitDefect.setPointId(defect.pointId);
                    unitDefect.setPointSortOrder(defect.pointSortOrder);
                    unitDefect.setPointType(defect.pointType);
                    unitDefect.setNotes(defect.notes);
                    unitDefect.setStatus(DefectStatusEnum.PENDING);
                    unitDefect.setPhotos(defect.photos);
                    unitDefects.add(unitDefect);
                }
            }
            defects.addAll(unitDefects);
        }

        viewModel.inspection.setRemarks(categoryFrag.remarksText.getText().toString());
        // Stays -1 for a non-power unit or when the field does not parse as an integer, for
        // example when it is empty. The parse failure is logged, not reported to the user.
        int currentOdometer = -1;
        if(categoryFrag.viewModel.unit.isPowerUnit()) {
            try {
                currentOdometer = Integer.parseInt(categoryFrag.odometerText.getText().toString());
            } catch (Exception e) {
                Logger.log("UnhandledCatch", e.getMessage());
            }
        }
        viewModel.inspection.setOdometer(currentOdometer);
        viewModel.inspection.setLocationName(categoryFrag.locationNameText.getText().toString());
        viewModel.inspection.setGpsLocation(categoryFrag.gpsLocationText.getText().toString());
        DateTime insp = viewModel.inspection.getInspectionDate();
        DateTime now = ((TimeKeeper) TimeKeeper.getInstance()).now();
        // For example, an inspection started 330 seconds before this call stores 330.
        int inspectionTime = Seconds.secondsBetween(insp, now).getSeconds();
        viewModel.inspection.setInspectionDurationSeconds(inspectionTime);
        viewModel.inspection.setDefects(defects);

        taskHolder.saveLocalDataTask = new SaveLocalDataTask(this, getString(R.string.edvir_save_local_data_spinner_submitting));
        taskHolder.saveLocalDataTask.execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((resultCode == Activity.RESULT_OK) && (requestCode == 2)) {
            // First check to see if the CLEAR button was pressed...
            boolean btnClearPressed = data.getBooleanExtra("CLEAR", false);
            // The returned point is matched by pointId, and only inside the currently selected
            // category.
            InspectionPoint returnedInspection = (InspectionPoint) data.getSerializableExtra("EDVIR_UNIT_INSPECTION");

            if (btnClearPressed) {
                InspectionPoint selectedInspection = null;
                for (InspectionPoint checkInspection : viewModel.selectedCategory.points) {
                    if (checkInspection.pointId.equals(returnedInspection.pointId)) {
                        selectedInspection = checkInspection;
                        break;
                    }
                }
                if (selectedInspection != null){
                    // A clear acts only on a point that had a defect. The point stays inspected,
                    // but without a defect, notes or photos.
                    if (selectedInspection.hasDefect) {
                        selectedInspection.isInspected = true;
                        selectedInspection.hasDefect = false;
                        selectedInspection.notes = null;
                        selectedInspection.photos = null;

                        pointsFrag.adapter.notifyDataSetChanged();
                        pointsFrag.refreshCategoryStatus();
                        pointsFrag.refreshNavigation();
                    }
                }
            } else {
                InspectionPoint selectedInspection = null;
                for (InspectionPoint checkInspection : viewModel.selectedCategory.points) {
                    if (checkInspection.pointId.equals(returnedInspection.pointId)) {
                        selectedInspection = checkInspection;
                        break;
                    }
                }
                if (selectedInspection != null){
                    // Any other OK result marks the point as defective and takes over the returned
                    // notes and photos.
                    selectedInspection.isInspected = true;
                    selectedInspection.hasDefect = true;
                    selectedInspection.notes = returnedInspection.notes;
                    selectedInspection.photos = returnedInspection.photos;
                    pointsFrag.adapter.notifyDataSetChanged();
                    pointsFrag.refreshCategoryStatus();
                    pointsFrag.refreshNavigation();
                }
            }
        }
    }

    public static final class SubmitRetryListener extends BaseDialogClickListener {
        public final EDVIRInspectionCreateActivity activity;

        public SubmitRetryListener(EDVIRInspectionCreateActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Makes the next canSaveState submit the pending inspections instead of saving
            // locally.
            activity.submitRequested = true;

            String message = activity.getString(R.string.edvir_save_local_data_spinner_submitting);
            activity.taskHolder.saveLocalDataTask = new SaveLocalDataTask(activity, message);
            activity.taskHolder.saveLocalDataTask.execute();
            super.onClick(dialog, which);
        }
    }

    public static final class SubmitSuccessListener extends BaseDialogClickListener {
        public final EDVIRInspectionCreateActivity activity;

        public SubmitSuccessListener(EDVIRInspectionCreateActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Marks this finish as a user cancel, so onSubmitResult sets RESULT_CANCELED and not
            // RESULT_OK.
            activity.submitSucceeded = true;

            activity.onSubmitResult(true);
            super.onClick(dialog, which);
        }
    }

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

            // A second message is shown first. The activity finishes only when that message is
            // confirmed.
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
                // Finishes with RESULT_OK even though the submit failed.
                retryLaterListener.activity.setResult(Activity.RESULT_OK);
                retryLaterListener.activity.finish();
                super.onClick(dialog, which);
            }
        }
    }

    /**
     * True only after the cancel confirmation. A real submit success leaves it false and returns
     * RESULT_OK.
     */
    public boolean submitSucceeded = false;
    @Override
    public final void onSubmitResult(boolean success) {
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

            // Retry-now submits again through SubmitRetryListener. Retry-later leads to
            // RetryLaterListener's message and then finishes.
            showConfirmDialog(this, title, message, new SubmitRetryListener(this), yesButtonText, new RetryLaterListener(this), noButtonText);
        }
    }

    @Override
    public final void onBackPressed() {
        // From the category list, back asks for confirmation. From the points list, it returns to
        // the categories without leaving. Any other fragment ignores back.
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
     * Static nested listeners cannot call the activity's super method themselves.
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
            // The result is set before the default back handling finishes the activity.
            activity.setResult(Activity.RESULT_CANCELED);
            EDVIRInspectionCreateActivity.callSuperOnBackPressed(activity);
            super.onClick(dialog, which);
        }
    }
}
