/*
 * Lets the user pick a unit from all units stored locally, narrowing the list with a search box.
 * onCreate starts a LoadDataTask; loadData fills viewModel.hours, which initContent then wraps in
 * a UnitAdapter. Each query change runs the adapter's filter, which keeps units whose text
 * contains the query case-insensitively. When nothing matches the query exactly, it appends a
 * default "Untracked Unit" entry. Item clicks go to UnitSelectItemListener.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbui.R;

import app.eld.mandate.UnitDownloader;
import app.data.dao.UnitDao;
import app.viewmodel.HoursListViewModel;

import java.util.ArrayList;
import java.util.List;

public class EDVIRInspectionSelectUnitActivity extends BaseActivity {

    public UnitAdapter adapter;
    public ListView listView;
    public SearchView searchView;
    public HoursListViewModel viewModel;

    public final class UnitAdapter extends ArrayAdapter<Unit> {

        /**
         * Unfiltered copy of the units. The adapter's own list is cleared and refilled by
         * publishResults, so every filter pass starts from this full set.
         */
        public final ArrayList<Unit> units;
        public final UnitFilter unitFilter = new UnitFilter();
        public final UnitDownloader unitHelper = new UnitDownloader();

        @SuppressWarnings("unchecked")
        public UnitAdapter(BaseActivity context, int textViewResourceId, ArrayList obj) {
            super(context, textViewResourceId, obj);
            this.units = new ArrayList<>(obj);
        }

        /**
         * Retrieves a Filter used for filtering the list of Units displayed to the user.
         * @return A Filter.
         */
        @Override
        @NonNull
        public final Filter getFilter() {
            return unitFilter;
        }

        public final class UnitFilter extends Filter {

            // Invoked in a worker thread to filter the data according to the constraint.
            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<Object> filteredUnits = new ArrayList<>(UnitAdapter.this.units);

                if (constraint != null && constraint.length() > 0) {

                    String filterString = constraint.toString().toLowerCase();
                    boolean foundExactMatch = false;

                    for (Unit unit : UnitAdapter.this.units) {
                        // Units whose toString is null are dropped along with non-matching ones.
                        if (unit.toString() == null || !unit.toString().toLowerCase().contains(filterString)) {
                            filteredUnits.remove(unit);
                        } else if (unit.toString().toLowerCase().equals(filterString)) {
                            foundExactMatch = true;
                        }
                    }

                    if (filterString.length() > 0 && !foundExactMatch) {
                        // The query in the name is the lowercased form.
                        filteredUnits.add(unitHelper.createDefaultUnit("Untracked Unit '" + filterString + "'"));
                    }
                }

                filterResults.count = filteredUnits.size();
                filterResults.values = filteredUnits;

                return filterResults;
            }

            @Override
            public final void publishResults(CharSequence contraint, FilterResults filterResults) {
                clear();
                // Only Unit instances are added back, so any other entry in the results is left
                // out.
                List<Object> searchResults = (List<Object>)filterResults.values;

                for (Object r : searchResults) {
                    if (r instanceof Unit) {
                        add((Unit) r);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edvirinspectionselectunit);
        searchView = findViewById(R.id.unitSearchView);
        listView = findViewById(R.id.unitListView);

        ViewModelProvider providerModel = new ViewModelProvider(this);
        viewModel = providerModel.get(HoursListViewModel.class);

        // Shows a spinner with the loading message while the task runs.
        taskHolder.loadDataTask = new LoadDataTask(this, this.getString(R.string.edvir_fetch_local_data_spinner_loading), savedInstanceState);
        taskHolder.loadDataTask.showSpinner = true;
        taskHolder.loadDataTask.execute();
    }

    /** Loads the list of units in the background task. */
    @Override
    public final void loadData() {
        new UnitDownloader();
        // Queries every unit with no arguments. The result becomes the adapter's backing list in
        // initContent, so this must finish first.
        viewModel.hours = new UnitDao().queryList(UnitDao.selectAllQuery, null);
    }

    /** Sets up the views after data has been loaded. */
    @Override
    public final void initContent(Bundle savedInstanceState) {
        prepareContentView();

        // This adapter is used to manage the list of units shown to the user.
        adapter = new UnitAdapter(this, R.layout.simple_list_item, viewModel.hours);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new UnitSelectItemListener(this));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing further; filtering already follows each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every keystroke, including an emptied query, which restores the full
                // list.
                adapter.unitFilter.filter(query);
                adapter.notifyDataSetChanged();

                return true;
            }
        });

        // this triggers the filter, which displays the 'untracked unit' logic:
        adapter.unitFilter.filter(searchView.getQuery());
    }

    @Override
    public final void onDialogResult(int id) {
        // Only dialog result 0 closes the screen.
        if (id == 0) {
            finish();
        }
    }

    @Override
    public final String getActionItems() {
        return this.getString(R.string.edvir_inspection_select_unit_action_items);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The base menu handling runs before the id check, for every item.
        handleMenuItemSelected(item, getController());

        switch (item.getItemId()) {
            // Item id 0 finishes the screen; super and the true return still run afterward.
            case 0:
                this.finish();
            default:
                break;
        }

        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final void initController() {
        controller = new UnitDownloader();
    }

}
