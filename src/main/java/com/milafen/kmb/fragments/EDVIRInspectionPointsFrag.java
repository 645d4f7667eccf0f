/*
 * Shows the inspection points of the item currently selected in the activity-scoped UnitViewModel
 * as a checkable list, under a progress bar that counts checked points across all items. Views are
 * looked up in onCreateView and filled in onActivityCreated, which expects the view model's
 * selectedUnit, unit and points to be set beforehand. The host activity must implement Listener,
 * since onAttach casts the context to it. Points with a defect are drawn in an error state and
 * cannot be toggled, and the next button is enabled only once the selected item reports itself
 * checked.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.FragmentClickHandler;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.CheckBoxWithErrors;
import com.milafen.kmbui.R;

import model.EDVIRInspection;
import model.EdvirInspectionItem;
import app.ui.listeners.InspectionPointCheckHandler;
import app.ui.listeners.InspectionPointClickListener;

import java.util.ArrayList;
import java.util.List;

import app.viewmodel.UnitViewModel;

public class EDVIRInspectionPointsFrag extends BaseFragment {

    /**
     * Callbacks the host activity must provide; onAttach casts the context to this interface.
     */
    public interface Listener {
        void onCategorySelected(EdvirInspectionItem category);
        void onPointSelected(EDVIRInspection point);
    }

    public Listener listener;

    public UnitViewModel viewModel;

    public TextView categoryNameView;
    public TextView unitCodeView;
    public ListView pointList;
    public ProgressBar progressBar;
    public TextView progressLabel;
    public Button nextButton;

    public PointAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View frag = super.onCreateView(inflater, container, savedInstanceState);

        frag = inflater.inflate(R.layout.f_edvir_inspection_points_list, container, false);

        categoryNameView = (TextView) frag.findViewById(R.id.lblCategoryName);
        unitCodeView = (TextView) frag.findViewById(R.id.lblUnitCode);
        pointList = (ListView) frag.findViewById(R.id.listInspectionPoints);
        nextButton = (Button) frag.findViewById(R.id.btnNextCategory);
        progressBar = (ProgressBar) frag.findViewById(R.id.progressBarInspection);
        progressLabel = (TextView) frag.findViewById(R.id.lblInspectionProgress);

        viewModel = new ViewModelProvider(getActivity()).get(UnitViewModel.class);

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement Listener.
        listener = (Listener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        // Runs after onCreateView, so all view fields are already set by the time they are filled
        // here.
        super.onActivityCreated(savedState);

        categoryNameView.setText(this.viewModel.selectedUnit.name);
        this.unitCodeView.setText(this.viewModel.unit.getCode());

        // The button reads "Next: " plus the next item's name when the view model has one, and
        // "Complete" otherwise.
        if (this.viewModel.nextCategory != null) {
            this.nextButton.setText("Next: " + this.viewModel.nextCategory.name);
        } else {
            this.nextButton.setText("Complete");
        }

        this.nextButton.setOnClickListener(new FragmentClickHandler(this, 5));

        this.adapter =
                new PointAdapter(
                        getContext(),
                        R.layout.edvir_inspection_points_list_item,
                        viewModel.selectedUnit.points);

        this.pointList.setAdapter(this.adapter);

        updateProgress();
        updateNextButton();
    }

    /**
     * Binds each point to a freshly inflated row; the row's click area and its checkbox each get
     * their own listener for that point.
     */
    public final class PointAdapter extends ArrayAdapter<EDVIRInspection> {

        public final EDVIRInspectionPointsFrag outer = EDVIRInspectionPointsFrag.this;
        public int layoutRes;
        public final List<EDVIRInspection> points;

        public PointAdapter(Context context, int resource, ArrayList<EDVIRInspection> points) {
            super(context, resource, points);
            this.layoutRes = resource;
            this.points = points;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            View rowView = inflater.inflate(this.layoutRes, parent, false);

            EDVIRInspection point = this.points.get(position);

            CheckBoxWithErrors checkBox = (CheckBoxWithErrors)rowView.findViewById(R.id.chkInspectionPoint);
            checkBox.setChecked(point.checked);
            checkBox.setHasErrors(point.hasDefect);
            // Points with a defect show the error state and are locked so their check cannot be
            // changed from the list.
            checkBox.setEnabled(!point.hasDefect);
            // The listener is attached after setChecked, so filling the row does not itself
            // trigger the check handler.
            checkBox.setOnCheckedChangeListener(
                    new InspectionPointCheckHandler(this, point));

            LinearLayout layoutClickable =
                    (LinearLayout)rowView.findViewById(R.id.layoutInspectionPointClickable);

            layoutClickable.setOnClickListener(new InspectionPointClickListener(this, point));

            TextView nameLabel = (TextView)rowView.findViewById(R.id.lblInspectionPointName);
            nameLabel.setText(point.name);

            return rowView;
        }

    }

    /**
     * Counts over every item in viewModel.units, not only the one shown; for example, items with 4
     * and 6 points and 3 checked give a maximum of 10, progress 3 and "3 out of 10 checked".
     */
    public final void updateProgress() {
        int total = 0;
        for (EdvirInspectionItem category : viewModel.units)
            total += category.points.size();

        int checked = 0;
        for (EdvirInspectionItem category : viewModel.units) {
            for (EDVIRInspection point : category.points)
                if (point.checked)
                    checked++;
        }

        progressBar.setMax(total);
        progressBar.setProgress(checked);

        progressLabel.setText(checked + " out of " + total + " checked");
    }

    /**
     * Enabled only when the selected item's isChecked returns true.
     */
    public final void updateNextButton() {
        nextButton.setEnabled(viewModel.selectedUnit.isChecked());
    }

}
