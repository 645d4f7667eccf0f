/*
 * Shows one vehicle inspection as a list of categories with checkboxes, together with a progress
 * bar, remarks, odometer, license plate and location fields, and a finish button. The data comes
 * from a UnitViewModel shared with the hosting activity. onCreateView binds the views and fetches
 * the model, and onActivityCreated then fills the list and fields from it, so that order is
 * required. Each category holds a list of inspection points whose checked and hasDefect flags
 * drive the row status text, the progress count and whether a category can be toggled. canFinish
 * decides from the category checks and the company configuration whether the finish button is
 * enabled.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.ViewClickHandler4;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.CheckBoxWithErrors;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.List;

import app.state.SessionState;
import app.ui.listeners.InspectionCategoryTouchListener;
import app.ui.listeners.InspectionCategoryNotesWatcher;
import app.ui.listeners.InspectionCategoryQuantityWatcher;
import app.ui.listeners.InspectionCategoryKeyWatcher;
import app.ui.listeners.InspectionCategoryValueWatcher;
import app.ui.listeners.InspectionCategoryCheckListener;
import app.ui.listeners.DispatchClickListener;

import app.viewmodel.UnitViewModel;

import model.EdvirInspectionItem;
import model.EDVIRInspection;

public class EDVIRInspectionCategoryFrag extends BaseFragment {

    /**
     * Starting value for the adapter's layout id, held until the constructor assigns the real
     * resource.
     */
    public final static int sentinelValue = 0;

    /**
     * The host context itself, cast to this type in onAttach.
     */
    public InspectionCategoryListener listener;
    public TextView inspectionTypeView;
    public TextView unitCodeView;
    public TextView progressView;
    public TextView odometerLabel;
    public ListView categoryList;
    public EditText remarksEdit;
    public EditText odometerEdit;
    public Button finishButton;
    public ProgressBar progressBar;

    public LinearLayout licensePlateLayout;
    public EditText licensePlateEdit;

    public LinearLayout locationLayout;
    public EditText locationEdit;

    public UnitViewModel viewModel;

    /**
     * Implemented by the host activity; onAttach casts the context to this type, which throws
     * ClassCastException if the host does not implement it.
     */
    public interface InspectionCategoryListener {
        void onCategoryChecked(EdvirInspectionItem item);

        void onCategorySelected(EdvirInspectionItem item);

        void onFinish();
    }

    /**
     * Adapter over the view model's category list; outer exposes this fragment to the listeners
     * built in getView.
     */
    public final class InspectionCategoryAdapter extends ArrayAdapter<EdvirInspectionItem> {
        public final EDVIRInspectionCategoryFrag outer = EDVIRInspectionCategoryFrag.this;
        public int layoutResId = sentinelValue;
        public final List<EdvirInspectionItem> items;

        public InspectionCategoryAdapter(Context context, int resource, ArrayList<EdvirInspectionItem> objects) {
            super(context, resource, objects);
            this.layoutResId = resource;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflate = LayoutInflater.from(getContext());
            // Each row is inflated anew and filled from the item's current state, so redrawing the
            // list reflects any change to checks or defects.
            View itemCustomView = layoutInflate.inflate(layoutResId, parent, false);

            EdvirInspectionItem item = items.get(position);
            final boolean isChecked = item.isChecked();
            // Counts the points flagged hasDefect; for example, points flagged false, true and
            // true give 2, so hasDefect is true.
            int defectCount = 0;
            for (EDVIRInspection inspection : item.points) {
                if (inspection.hasDefect) {
                    defectCount++;
                }
            }
            final boolean hasDefect = defectCount > 0;

            final TextView lblInspectionStatus = itemCustomView.findViewById(R.id.lblInspectionStatus);
            updateStatusText(EDVIRInspectionCategoryFrag.this, lblInspectionStatus, item);

            CheckBoxWithErrors checkBox = itemCustomView.findViewById(R.id.chkCategory);
            checkBox.setChecked(isChecked);

            // A category with defects is flagged and can't be toggled
            checkBox.setHasErrors(hasDefect);
            checkBox.setEnabled(!hasDefect);

            // The check listener and the row click listener each receive this adapter and the
            // item; the check listener also gets the row's status label.
            checkBox.setOnCheckedChangeListener(new InspectionCategoryCheckListener(this, item, lblInspectionStatus));

            LinearLayout layoutListItem = itemCustomView.findViewById(R.id.layoutCategoryClickable);
            layoutListItem.setOnClickListener(new DispatchClickListener(0, this, item));

            TextView lblItemName = itemCustomView.findViewById(R.id.lblCategoryName);
            lblItemName.setText(item.name);

            return itemCustomView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.f_edvir_inspection_create, container, false);
        this.inspectionTypeView = rootView.findViewById(R.id.lblInspectionType);
        this.unitCodeView = rootView.findViewById(R.id.lblUnitCode);
        this.progressView = rootView.findViewById(R.id.lblInspectionProgress);
        this.odometerLabel = rootView.findViewById(R.id.lblOdometer);
        this.categoryList = rootView.findViewById(R.id.listInspectionCategories);
        this.remarksEdit = rootView.findViewById(R.id.txtRemarks);
        this.odometerEdit = rootView.findViewById(R.id.txtOdometer);
        this.finishButton = rootView.findViewById(R.id.btnFinish);
        this.progressBar = rootView.findViewById(R.id.progressBarInspection);
        this.licensePlateLayout = rootView.findViewById(R.id.linearLayoutLicensePlate);
        this.locationLayout = rootView.findViewById(R.id.linearLayoutLocation);
        this.licensePlateEdit = rootView.findViewById(R.id.txtLicensePlate);
        this.locationEdit = rootView.findViewById(R.id.txtLocation);

        // view model shared with the hosting activity
        FragmentActivity activity = getActivity();
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity);
        this.viewModel = viewModelProvider.get(UnitViewModel.class);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.listener = (InspectionCategoryListener) context;
    }

    /**
     * Static helper used by the row builder; it needs the fragment only to resolve strings.
     */
    public static void updateStatusText(EDVIRInspectionCategoryFrag frag, final TextView statusText, EdvirInspectionItem item) {
        final boolean categoryIsChecked = item.isChecked();

        int defectCount = 0;
        for (EDVIRInspection inspection : item.points) {
            if (inspection.hasDefect) {
                defectCount++;
            }
        }

        String statusMsg;
        // An unchecked category always shows the not-inspected text, whatever its defects. A
        // checked one shows its defect count, and the singular string is used only for exactly 1,
        // so 0 and 3 both use the plural string, with the count formatted into it.
        if (categoryIsChecked) {
            if (defectCount == 1) {
                statusMsg = frag.getString(R.string.edvir_inspection_status_defect_count_one_row_label);
            } else {
                statusMsg = frag.getString(R.string.edvir_inspection_status_defect_count_row_label);
            }

            statusMsg = String.format(statusMsg, defectCount);
        } else {
            statusMsg = frag.getString(R.string.edvir_inspection_status_not_inspected_row_label);
        }


        statusText.setText(statusMsg);
    }

    // Every category must be checked and the required fields filled in
    public boolean canFinish() {
        // Stops at the first unchecked category; an empty category list counts as all inspected.
        boolean allInspected = true;

        for (EdvirInspectionItem item : viewModel.units) {
            if (!item.isChecked()) {
                allInspected = false;
                break;
            }
        }

        boolean hasOdometer = false;

        // Odometer, license plate and location are required only when the company config allows
        // drivers to complete the inspection, and the odometer is further required only for
        // powered units, where unitNumber must be above 0. With that setting off, all three pass,
        // and the result depends on the category checks alone.
        if (viewModel.unit.isPoweredUnit() && SessionState.getInstance().getCompanyConfig().getAllowDriversCompleteDVIR()) {
            if (viewModel.unitNumber > 0) {
                hasOdometer = true;
            }
        } else {
            hasOdometer = true;
        }

        boolean hasLicensePlate = false;
        if (SessionState.getInstance().getCompanyConfig().getAllowDriversCompleteDVIR()) {
            // Blank or whitespace-only text does not count; for example, three spaces trim to
            // length 0.
            if (licensePlateEdit.getText() != null && licensePlateEdit.getText().toString().trim().length() > 0) {
                hasLicensePlate = true;
            }
        } else {
            hasLicensePlate = true;
        }

        boolean hasLocation = false;
        if (SessionState.getInstance().getCompanyConfig().getAllowDriversCompleteDVIR()) {
            if (locationEdit.getText() != null && locationEdit.getText().toString().trim().length() > 0) {
                hasLocation = true;
            }
        } else {
            hasLocation = true;
        }

        return allInspected && hasOdometer && hasLicensePlate && hasLocation;
    }

    /**
     * Counts points across all categories, not the categories themselves. For example, two
     * categories with 3 and 5 points, 4 of them checked, give a bar at 4 of 8 and the text 4 out
     * of 8 checked; an empty list gives 0 out of 0.
     */
    public void updateProgress() {
        int totalItems = 0;
        for (EdvirInspectionItem item : viewModel.units) {
            totalItems += item.points.size();
        }

        int checked = 0;
        for (EdvirInspectionItem item : viewModel.units) {
            for (EDVIRInspection inspection : item.points) {
                if (inspection.checked) {
                    checked++;
                }
            }
        }

        this.progressBar.setMax(totalItems);
        this.progressBar.setProgress(checked);

        this.progressView.setText(checked + " out of " + totalItems + " checked");
    }

    // Bind the data at onActivityCreated
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built over viewModel.units, so it relies on the view model that
        // onCreateView fetched.
        InspectionCategoryAdapter adapter = new InspectionCategoryAdapter(this.getContext(), R.layout.edvir_inspection_create_list_item, viewModel.units);
        categoryList.setAdapter(adapter);
        categoryList.setOnTouchListener(new InspectionCategoryTouchListener());

        // Set label for inspection type (1 = pre-trip, 2 = post-trip)
        if (viewModel.unitType.value == 1) {
            inspectionTypeView.setText(this.getString(R.string.edvir_pretrip_title));
        } else if (viewModel.unitType.value == 2) {
            inspectionTypeView.setText(this.getString(R.string.edvir_posttrip_title));
        }

        unitCodeView.setText(viewModel.unit.getCode());
        // Remarks are prefilled from unitName and allowed to wrap over two to four lines.
        remarksEdit.setText(viewModel.unitName);
        remarksEdit.setHorizontallyScrolling(false);
        remarksEdit.setLines(2);
        remarksEdit.setMaxLines(4);

        InspectionCategoryNotesWatcher notesWatcher = new InspectionCategoryNotesWatcher(this);
        remarksEdit.addTextChangedListener(notesWatcher);

        // The odometer label appends the current user's odometer only when it is non-empty; for a
        // pre-trip with odometer 1200, the label is the start odometer text, a space, then 1200.
        String odometerVal = SessionState.getInstance().getCurrentUser().odometer;

        // Append the current user's odometer to the label when it is known
        if (viewModel.unitType.value == 1) {
            String startOdometer = "";
            if (!GeneralUtilsKt.isNullOrEmpty(odometerVal)) {
                startOdometer = this.getString(R.string.edvir_start_odometer) + " " + odometerVal;
            } else
                startOdometer = this.getString(R.string.edvir_start_odometer);

            odometerLabel.setText(startOdometer);
        } else if (viewModel.unitType.value == 2) {
            String endOdometer = "";
            if (!GeneralUtilsKt.isNullOrEmpty(odometerVal)) {
                endOdometer = this.getString(R.string.edvir_end_odometer) + " " + odometerVal;
            } else
                endOdometer = this.getString(R.string.edvir_end_odometer);

            odometerLabel.setText(endOdometer);
        }

        // The odometer row is shown only for powered units; there it is prefilled from unitNumber
        // when that is above 0 and watched for edits, and otherwise both the label and the field
        // are hidden.
        if (viewModel.unit.isPoweredUnit()) {
            odometerLabel.setVisibility(View.VISIBLE);
            odometerEdit.setVisibility(View.VISIBLE);

            if (viewModel.unitNumber > 0) {
                odometerEdit.setText(Integer.toString(viewModel.unitNumber));
            }

            InspectionCategoryQuantityWatcher quantityWatcher = new InspectionCategoryQuantityWatcher(this);
            odometerEdit.addTextChangedListener(quantityWatcher);
        } else {
            odometerLabel.setVisibility(View.GONE);
            odometerEdit.setVisibility(View.GONE);
        }

        // When drivers cannot complete the inspection, the odometer is marked as optional, in line
        // with canFinish, which then does not require it.
        if (!SessionState.getInstance().getCompanyConfig().getAllowDriversCompleteDVIR()) {
            odometerEdit.setHint(getResources().getString(R.string.hint_optional));
        }


        if (SessionState.getInstance().getCompanyConfig().getAllowDriversCompleteDVIR()) {
            // The inspection's own plate takes precedence over the unit's plate; when both are
            // null, the field stays empty.
            if (viewModel.inspection.getLicensePlate() != null) {
                licensePlateEdit.setText(viewModel.inspection.getLicensePlate());
            } else if (viewModel.unit.getLicensePlate() != null) {
                licensePlateEdit.setText(viewModel.unit.getLicensePlate());
            }

            InspectionCategoryKeyWatcher keyWatcher = new InspectionCategoryKeyWatcher(this);
            licensePlateEdit.addTextChangedListener(keyWatcher);
        } else {
            licensePlateLayout.setVisibility(View.GONE);
        }

        if (SessionState.getInstance().getCompanyConfig().getAllowDriversCompleteDVIR()) {
            if (viewModel.inspection.getLocation() != null) {
                locationEdit.setText(viewModel.inspection.getLocation());
            }

            InspectionCategoryValueWatcher valueWatcher = new InspectionCategoryValueWatcher(this);
            locationEdit.addTextChangedListener(valueWatcher);
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        // Finish starts enabled only if canFinish already holds for the loaded data, and progress
        // is drawn once from the same data.
        finishButton.setOnClickListener(new ViewClickHandler4(this, 7));

        finishButton.setEnabled(canFinish());

        this.updateProgress();
    }
}
