/*
 * Shows the inspections of one selected unit in a swipe-to-refresh list, with buttons to pick a
 * unit and to add an inspection. A refresh is posted through the refresh layout, and
 * InspectionLoadTask then disables the controls, resolves the selected unit and fetches its
 * inspections off the UI thread, and finally binds them to InspectionAdapter and enables the
 * controls again. The fragment and the task share state through the activity-scoped
 * UnitListViewModel: the cached unit list, the selected unit and its id, and the set of unit ids
 * whose inspections were already downloaded. onActivityResult handles request codes 1 to 3 by
 * reloading the list, by finishing and launching RodsEntry, or by taking over a unit id returned
 * in the result extras.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.milafen.kmb.RodsEntry;
import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmb.FragmentClickListener;
import com.milafen.kmb.TaskRunnable2;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplateUnitTypeMap;
import com.milafen.kmbapi.proxydata.UnitInspection;
import com.milafen.kmbui.R;

import app.data.dao.UnitDVIRTemplateUnitTypeMapDao;
import app.data.dao.UnitDao;
import app.eld.EobrReader;
import app.ui.listeners.EdvirInspectionItemClickListener;
import app.ui.listeners.FragmentCallbackHub;
import app.eld.mandate.DvirTemplateSync;
import app.eld.mandate.UnitDownloader;
import app.eld.mandate.UnitInspectionSync;
import app.state.SessionState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

import app.viewmodel.UnitListViewModel;

public class EDVIRInspectionListFrag extends BaseFragment {
    public static final int UNSET_UNIT_ID = 0;
    public ListView itemList;
    /**
     * Obtained from the activity scope in onCreateView, so it outlives this fragment's views and
     * is shared with any other fragment of the same activity that asks for UnitListViewModel.
     */
    public UnitListViewModel viewModel;
    public Button unitSelectButton;
    public Button addInspectionButton;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Kept as a field so refreshInspections can tell whether onCreateView has already wired the
     * refresh layout.
     */
    public FragmentCallbackHub refreshListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class is still called first, but the view it returns is replaced by this
        // fragment's own layout on the next step.
        View frag = super.onCreateView(inflater, container, savedInstanceState);

        frag = inflater.inflate(R.layout.f_edvir_inspection_list, container, false);

        refreshLayout = (SwipeRefreshLayout) frag.findViewById(R.id.refreshInspectionsLayout);
        refreshLayout.setOnRefreshListener(refreshListener = new FragmentCallbackHub(this));

        itemList = (ListView) frag.findViewById(R.id.listItems);
        // Single choice mode lets at most one inspection row be marked as selected at a time.
        itemList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        unitSelectButton = frag.findViewById(R.id.btnUnitSelect);
        unitSelectButton.setOnClickListener(new FragmentClickListener(this, 5));

        addInspectionButton = frag.findViewById(R.id.btnAddInspection);
        addInspectionButton.setOnClickListener(new ViewClickHandler(this, 8));

        viewModel = new ViewModelProvider(getActivity()).get(UnitListViewModel.class);

        // A load is queued on every view creation, so each time the fragment's view is rebuilt the
        // list is filled again.
        refreshInspections();

        return frag;
    }

    /**
     * Does nothing until onCreateView has set both the refresh layout and its listener; the
     * runnable is posted to the layout's queue, so it runs on the UI thread after the current pass
     * instead of inside the caller.
     */
    public final void refreshInspections() {
        if (refreshLayout != null && refreshListener != null) {
            refreshLayout.post(new TaskRunnable2(this, 3));
        }
    }

    /**
     * Loads the selected unit's inspections in three phases: UI lockout, background resolution and
     * download, then UI binding. The fragment is held weakly so a running task does not keep a
     * destroyed fragment in memory, while the view model is held directly and is written to from
     * the background thread.
     */
    public static final class InspectionLoadTask extends AsyncTask<String, String, String> {

        public final WeakReference<EDVIRInspectionListFrag> frag;
        public final UnitListViewModel state;

        public InspectionLoadTask(EDVIRInspectionListFrag frag, UnitListViewModel state) {
            this.frag = new WeakReference<>(frag);
            this.state = state;
        }

        /**
         * Runs on the UI thread before doInBackground; the buttons and the list are disabled and
         * the list hidden so the user cannot act on rows that are about to be replaced.
         */
        @Override
        public final void onPreExecute() {
            frag.get().unitSelectButton.setEnabled(false);
            frag.get().addInspectionButton.setEnabled(false);
            frag.get().itemList.setVisibility(View.INVISIBLE);
            frag.get().itemList.setEnabled(false);
            if (frag.get().refreshLayout != null) {
                frag.get().refreshLayout.setRefreshing(true);
            }
        }

        /**
         * Runs off the UI thread. The unit is chosen in this order: a stored id is looked up in
         * the cached list, except for the hard-coded id, whose unit object is kept as already
         * stored; with no id and the device online, the unit whose serial number matches the
         * device is picked. The return value is always null and is not used by onPostExecute.
         */
        @Override
        public final String doInBackground(String... params) {
            UnitDownloader unitDownloader = new UnitDownloader();
            UnitInspectionSync inspectionSync = new UnitInspectionSync();

            // The unit list is queried from the database only while the view model has none; every
            // later refresh reuses the cached list.
            if (this.state.unitList == null) {
                UnitDao unitDao = new UnitDao();
                this.state.unitList =
                        unitDao.queryList(UnitDao.selectAllQuery, null);
            }


            // With an empty unit list nothing is selected, and onPostExecute falls back to the
            // select-unit label.
            if (this.state.unitList.size() > 0) {
                if (this.state.selectedUnitId != null) {
                    Unit selectedUnit = null;
                    // For this id the unit is not searched for in the list; the one already stored
                    // in selectedUnit, put there by onActivityResult request 3, is kept.
                    if (this.state.selectedUnitId.equals("00000000-0000-0000-0000-000000000000")) {
                        selectedUnit = this.state.selectedUnit;
                    } else {
                        for (Unit unit : this.state.unitList) {
                            if (unit.getUnitId() != null && unit.getUnitId().equals(this.state.selectedUnitId)) {
                                selectedUnit = unit;
                                break;
                            }
                        }
                    }

                    // When no unit matches, the previous selectedUnit and selectedUnitId stay as
                    // they were.
                    if (selectedUnit != null) {
                        this.state.selectedUnit = selectedUnit;

                        // The id is read back from the unit so that selectedUnitId and
                        // selectedUnit always describe the same unit after a match.
                        this.state.selectedUnitId =
                                this.state.selectedUnit.getUnitId();
                    }
                } else {
                    // Automatic selection happens only while the reader is online; for example, a
                    // device serial of "A1" selects the first unit whose EOBR serial number equals
                    // "A1", and offline nothing is chosen.
                    if (EobrReader.getInstance().isOnlineState()) {
                        Unit selectedUnit = null;
                        String deviceUnitName = EobrReader.getInstance().getDeviceSerialNumber();

                        for (Unit unit : this.state.unitList) {
                            if (unit.getEobrSerialNumber() != null && unit.getEobrSerialNumber().equals(deviceUnitName)) {
                                selectedUnit = unit;
                                break;
                            }
                        }

                        if (selectedUnit != null) {
                            this.state.selectedUnit = selectedUnit;
                            this.state.selectedUnitId =
                                    this.state.selectedUnit.getUnitId();
                        }
                    }
                }

                if (this.state.selectedUnit != null) {
                    // Sync each unit only once per view model
                    if (!this.state.unitIds.contains(this.state.selectedUnit.getUnitId())) {
                        try {
                            inspectionSync.downloadInspections(this.state.selectedUnit);
                        } catch (Exception ex) {
                            // Download failures are handed to HandleException rather than thrown,
                            // so the task still goes on to load the unit's inspections below.
                            inspectionSync.HandleException(ex);
                        }
                        // The id is recorded even after a failed download, so that unit is not
                        // downloaded again for the life of this view model.
                        state.unitIds.add(this.state.selectedUnit.getUnitId());
                    }
                    // Called on every refresh, whether or not the download above ran this time.
                    unitDownloader.loadInspections(this.state.selectedUnit);
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(String param) {
            // Runs on the UI thread; if the fragment has already been garbage-collected, nothing
            // is updated.
            if (frag.get() != null) {
                if (frag.get().viewModel.selectedUnit != null) {

                    // For the hard-coded id the unit's inspections are replaced with an empty
                    // list, so the list shows no rows.
                    if (frag.get().viewModel.selectedUnitId.equals("00000000-0000-0000-0000-000000000000")) {
                        ArrayList<UnitInspection> inspectionList = new ArrayList<>();
                        frag.get().viewModel.selectedUnit.setUnitInspections(inspectionList);
                    }

                    // The adapter needs the activity as its context; when the fragment is detached
                    // the list is left as it was, but the buttons and spinner below are still
                    // restored.
                    if (frag.get().getActivity() != null) {
                        List<UnitInspection> inspectionList =
                                frag.get().viewModel.selectedUnit.getUnitInspections();

                        // InspectionAdapter is an inner class, so it must be created through a
                        // fragment instance.
                        InspectionAdapter adapter =
                                frag.get().new InspectionAdapter(
                                        frag.get().getActivity(),
                                        R.layout.edvir_inspection_list_item,
                                        inspectionList);

                        frag.get().itemList.setAdapter(adapter);
                        frag.get().itemList.setOnItemClickListener(new EdvirInspectionItemClickListener(frag.get()));

                    }

                    // The unit button shows the chosen unit's code, or the default prompt when no
                    // unit could be resolved.
                    frag.get().unitSelectButton.setText(frag.get().viewModel.selectedUnit.getCode());
                } else {
                    frag.get().unitSelectButton.setText(R.string.btn_select_unit);
                }

                frag.get().unitSelectButton.setEnabled(true);

                // In read-only mode the add button is hidden entirely; otherwise it is disabled
                // only when the reader is online and no unit was resolved, so offline it stays
                // enabled even without a unit.
                if (SessionState.getInstance().readOnlyMode) {
                    frag.get().addInspectionButton.setVisibility(View.GONE);
                } else {
                    if((frag.get().viewModel.selectedUnit == null) && EobrReader.getInstance().isOnlineState()) {
                        frag.get().addInspectionButton.setEnabled(false);
                    } else {
                        frag.get().addInspectionButton.setEnabled(true);
                    }
                }


                // Undoes the lockout from onPreExecute and stops the refresh spinner.
                frag.get().itemList.setVisibility(View.VISIBLE);
                frag.get().itemList.setEnabled(true);
                if (frag.get().refreshLayout != null) {
                    frag.get().refreshLayout.setRefreshing(false);
                }
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request codes 1 and 2 are handled the same way; in all three cases nothing happens
        // unless the result is RESULT_OK.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // When the selected id is the hard-coded id, the host activity is finished and
                    // RodsEntry is launched with FLAG_ACTIVITY_CLEAR_TOP; any other id just
                    // reloads the list.
                    if (this.viewModel.selectedUnitId.equals("00000000-0000-0000-0000-000000000000")) {
                        getActivity().finish();
                        ((BaseActivity) getActivity()).launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        this.refreshInspections();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (this.viewModel.selectedUnitId.equals("00000000-0000-0000-0000-000000000000")) {
                        getActivity().finish();
                        ((BaseActivity) getActivity()).launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        this.refreshInspections();
                    }
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // The result intent carries the chosen unit's id and display code as the
                    // extras "unitId" and "unitCode".
                    String unitId = intent.getStringExtra("unitId");
                    String unitCode = intent.getStringExtra("unitCode");
                    if (unitId.equals("00000000-0000-0000-0000-000000000000")) {
                        DvirTemplateSync dvirTemplateSync = new DvirTemplateSync();

                        UnitDVIRTemplateUnitTypeMapDao unitDVIRTemplateUnitTypeMapDao = new UnitDVIRTemplateUnitTypeMapDao();

                        // The unit type comes from the template map row returned by
                        // byUnidentifiedQuery with the argument "1".
                        UnitDVIRTemplateUnitTypeMap unitDVIRTemplateUnitTypeMap =
                                (UnitDVIRTemplateUnitTypeMap) unitDVIRTemplateUnitTypeMapDao.queryItem(unitDVIRTemplateUnitTypeMapDao.byUnidentifiedQuery,
                                        new String[]{"1"});
                        // A missing map row becomes an empty type id, so one isEmpty check covers
                        // both a missing row and a row without a type; in that case an error
                        // dialog is shown, the error is logged and the list is reloaded.
                        String unitTypeId = unitDVIRTemplateUnitTypeMap == null ? "" :
                                unitDVIRTemplateUnitTypeMap.getUnitTypeId();

                        if (TextUtils.isEmpty(unitTypeId)) {
                            String errorMsg = getString(R.string.notavailableuntrackunits);
                            ((BaseActivity) getActivity()).showMessageDialog(getActivity(), errorMsg);
                            ErrorLogger.log(errorMsg, false);
                            this.refreshInspections();
                        } else {
                            // Strip the "Untracked Unit " prefix and the quotes from the unit code
                            String unitName = unitCode.replace("Untracked Unit ", "").replace("'", "");
                            // For example, a code of Untracked Unit 'T12' gives the name T12, from
                            // which a default unit is built and given the mapped type id.
                            UnitDownloader unitDownloader = new UnitDownloader();
                            Unit unit = unitDownloader.createDefaultUnit(unitName);
                            unit.setTypeId(unitTypeId);

                            // The new unit is appended to the cached list and made the selected
                            // unit, so the next load task keeps it through its hard-coded-id
                            // branch.
                            List<Unit> units = this.viewModel.unitList;
                            units.add(unit);
                            this.viewModel.unitList = units;
                            this.viewModel.selectedUnit = unit;
                            this.viewModel.selectedUnitId = unit.getUnitId();
                        }
                    }

                    // Set after the branch above, so for the hard-coded id selectedUnitId holds
                    // that id again and the load task keeps the unit created here instead of
                    // searching the list.
                    this.viewModel.selectedUnitId = unitId;
                    this.refreshInspections();
                }
                break;
        }
    }

    /**
     * Non-static so that getView can use the fragment's getString and getResources. Every getView
     * call inflates a new row and ignores convertView, so a text color set for one row never
     * carries over to another.
     */
    public final class InspectionAdapter
            extends ArrayAdapter<UnitInspection> {

        public int layoutRes;
        public final List<UnitInspection> inspections;

        public InspectionAdapter(FragmentActivity context, int resource, List<UnitInspection> inspectionList) {
            super(context, resource, inspectionList);
            this.layoutRes = resource;
            this.inspections = inspectionList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View rowView = inflater.inflate(this.layoutRes, parent, false);

            UnitInspection inspection = this.inspections.get(position);


            TextView inspectionTypeText = rowView.findViewById(R.id.unitInspectionType);

            // Unit Inspection Type
            if (inspection.getInspectionType().value == 1) { // PreTrip
                inspectionTypeText.setText(
                        getString(R.string.edvir_pretrip_row_label));
            } else if (inspection.getInspectionType().value == 2) { // PostTrip
                inspectionTypeText.setText(
                        getString(R.string.edvir_posttrip_row_label));
            }

            TextView inspectionStatusText = rowView.findViewById(R.id.unitInspectionHasDefects);
            // Unit Inspection Status
            if (SessionState.getInstance().getTripCache().isMechanic) {
                if (inspection.isMechanicReviewed()) {
                    inspectionStatusText.setText(R.string.edvir_mechanic_reviewed);
                    inspectionStatusText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_purple, null));
                } else if (inspection.isNotReviewed()) {
                    inspectionStatusText.setText(R.string.edvir_unresolved_not_reviewed);
                    inspectionStatusText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_sun_glow, null));
                } else if (inspection.isDriverReviewed()) {
                    inspectionStatusText.setText(R.string.edvir_driver_reviewed);
                    inspectionStatusText.setTextColor(getResources().getColor(R.color.white));
                    inspectionStatusText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_electric_blue, null));
                } else if (inspection.isFullyResolved()) {
                    inspectionStatusText.setText(R.string.edvir_resolved);
                    inspectionStatusText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_aquamarine, null));
                } else if (!inspection.hasDefects()) {
                    inspectionStatusText.setText(R.string.edvir_satisfactory);
                    inspectionStatusText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_black_margin, null));
                } else {
                    inspectionStatusText.setText("");
                    inspectionStatusText.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            } else {
                // Other users see three statuses, checked in order: not reviewed, reviewed, then
                // defect resolved.
                if (inspection.isNotReviewed()) {
                    inspectionStatusText.setText(R.string.edvir_not_reviewed);
                    inspectionStatusText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_sun_glow, null));
                } else if (inspection.isReviewed()) {
                    inspectionStatusText.setText(R.string.edvir_driver_reviewed);
                    inspectionStatusText.setTextColor(getResources().getColor(R.color.white));
                    inspectionStatusText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_electric_blue, null));
                } else if (inspection.isDefectResolved()) {
                    inspectionStatusText.setText(R.string.edvir_resolved);
                    inspectionStatusText.setBackground(getResources().getDrawable(R.drawable.rounded_corner_aquamarine, null));
                } else {
                    inspectionStatusText.setText("");
                    inspectionStatusText.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }

            // Date and time are rendered in the current user's rule-set time zone rather than the
            // device's, and are shown on two lines.
            TimeZone timezone =  SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone();

            String date = inspection.getInspectionTimestamp().toString(
                    DateFormats.dateFormat.getFormatter().withZone(DateTimeZone.forTimeZone(timezone)));
            String time = inspection.getInspectionTimestamp().toString(
                    DateFormats.timeFormat.getFormatter().withZone(DateTimeZone.forTimeZone(timezone)));

            TextView inspectionTimeText = rowView.findViewById(R.id.unitInspectionTime);
            inspectionTimeText.setText(
                    String.format(
                            "%s\n%s",
                            date,
                            time));

            return rowView;
        }

    }

}
