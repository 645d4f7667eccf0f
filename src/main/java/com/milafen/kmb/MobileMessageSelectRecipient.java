/*
 * Lists message recipients from the local user table and lets the driver search them by text.
 * onCreate starts a LoadDataTask with a spinner. loadData reads and sorts the users into the view
 * model, and initContent builds a RecipientAdapter over that list and connects the search box to
 * the adapter's RecipientFilter. RecipientSyncTask syncs users in the background, then repeats the
 * load and the adapter setup and reapplies the current query.
 */
package com.milafen.kmb;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.Synchronization.MobileMessageEncompassUserSynchronizer;
import com.milafen.kmbapi.proxydata.MobileMessageEncompassUser;
import com.milafen.kmbui.R;
import app.eld.mandate.EncompassUserSync;
import app.eld.mandate.MobileMessageSyncer;
import app.data.dao.UserDao;
import app.sync.SyncScheduler;
import app.viewmodel.InspectionListViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileMessageSelectRecipient extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Adapter for list view.
     */
    public RecipientAdapter adapter;
    public SearchView searchView;
    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Holds the recipient list in its inspections field; as a ViewModel it survives a
     * configuration change.
     */
    public InspectionListViewModel viewModel;

    @Override
    public final void initController() {
        controller = new MobileMessageSyncer();
    }

    @Override
    public final void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        setContentView(R.layout.mobilemessageselectrecipient);

        searchView = findViewById(R.id.mobileMessageRecipientSearchView);
        listView = findViewById(R.id.mobileMessageRecipientListView);
        refreshLayout = findViewById(R.id.mobileMessageRecipientListPullToRefresh);

        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel = provider.get(InspectionListViewModel.class);

        // The saved state is passed to the task, which shows a spinner with the loading text while
        // it runs.
        taskHolder.loadDataTask = new LoadDataTask(this, getString(R.string.mobile_message_fetch_local_data_spinner_loading), pSavedInstanceState);
        LoadDataTask loadTask = taskHolder.loadDataTask;
        loadTask.showSpinner = true;
        loadTask.execute(new Void[0]);
    }

    public final void setUpAdapter() {
        // A new adapter replaces any earlier one, so the item click listener is set again each
        // time.
        adapter = new RecipientAdapter(this, R.layout.simple_list_item, viewModel.inspections);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecipientSelectListener(this));
    }

    @Override
    public final void onDialogResult(int pResult) {
        if (pResult == 0) {
            finish();
        }
    }

    //-----------------------------------------------------

    @Override
    public final void initContent(Bundle pSavedInstanceState) {
        loadControls();
        setUpAdapter();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {
                // Filter.filter works asynchronously; the list updates again when publishResults
                // delivers the matches.
                adapter.filter.filter(newText);
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        // Applies any query already in the search box, such as one restored after rotation, to the
        // new list.
        adapter.filter.filter(searchView.getQuery());
        refreshLayout.setOnRefreshListener(new DrivingDetectionAdapter(this));
    }

    @Override
    public final String getActionItems() {
        return this.getString(R.string.mobile_message_select_recipient_action_items);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem pItem) {
        handleMenuItemSelected(pItem, getController());
        int itemId = pItem.getItemId();
        // Item id 0 closes the screen. Every item still reaches the base handler, and the method
        // always returns true.
        if (itemId == 0) {
            finish();
        }

        super.onOptionsItemSelected(pItem);

        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * loads the mobile message recipients from the local database
     */
    @Override
    public final void loadData() {
        new MobileMessageSyncer();
        InspectionListViewModel model = viewModel;
        // Reads all users through the DAO's user query, then sorts them with
        // EncompassUserComparator before storing them.
        ArrayList recipients = new UserDao().fetchList(UserDao.userQuery, null);
        Collections.sort(recipients, new MobileMessageSyncer.EncompassUserComparator());
        model.inspections = recipients;
    }

    /**
     * Synchronizes the recipients in the background and reloads the list afterwards.
     */
    public static final class RecipientSyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak Reference to main activity.
         */
        public final WeakReference<MobileMessageSelectRecipient> recipientRef;

        /**
         * Create new instance.
         *
         * @param contactRef activity to update
         */
        public RecipientSyncTask(MobileMessageSelectRecipient contactRef) {
            // A weak reference lets a closed activity be garbage-collected while the sync runs.
            this.recipientRef = new WeakReference<>(contactRef);
        }

        @Override
        public final Void doInBackground(Void... pVoids) {
            EncompassUserSync encompassUserSync = new EncompassUserSync();
            // A follow-up synchronization is scheduled only when syncUsers returns true.
            if (encompassUserSync.syncUsers()) {
                SyncScheduler.getInstance().triggerSync(MobileMessageEncompassUserSynchronizer.class);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void pVoid) {
            MobileMessageSelectRecipient mainActivity = recipientRef.get();
            // Skipped when the activity has already been collected. Otherwise the list is rebuilt,
            // the current query is reapplied and the refresh indicator stops.
            if (mainActivity != null) {
                mainActivity.loadData();
                mainActivity.setUpAdapter();
                mainActivity.adapter.filter.filter(mainActivity.searchView.getQuery());
                mainActivity.refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Adapter for list view.
     */
    public final class RecipientAdapter extends ArrayAdapter<MobileMessageEncompassUser> {

        /**
         * Filter object.
         */
        public final RecipientFilter filter = new RecipientFilter();

        /**
         * recipients in adapter.
         */
        public final ArrayList<MobileMessageEncompassUser> recipients;

        /**
         * Create new instance.
         *
         * @param pContext  context
         * @param pResource layout id
         * @param pRecipients  MobileMessageEncompassUsers
         */
        public RecipientAdapter(Context pContext, int pResource, ArrayList<MobileMessageEncompassUser> pRecipients) {
            super(pContext, pResource, pRecipients);
            // ArrayAdapter works on the list it was given, and publishResults clears and refills
            // that list. This separate copy keeps the full set, so every filter starts from all
            // recipients.
            this.recipients = new ArrayList<MobileMessageEncompassUser>(pRecipients);
        }

        @Override
        public final Filter getFilter() {
            // Returns the single filter instance that the search box also uses.
            return filter;
        }

        /**
         * Filter for search.
         */
        public final class RecipientFilter extends Filter {

            @Override
            public final FilterResults performFiltering(CharSequence pConstraint) {

                FilterResults results = new FilterResults();
                // Create a copy of our original list
                ArrayList<MobileMessageEncompassUser> listCopy = new ArrayList<MobileMessageEncompassUser>(
                        recipients);

                //if string is null or empty then return a temp list with the original
                if (pConstraint != null && pConstraint.length() > 0) {
                    // Matching is a case-insensitive "contains" test on each recipient's toString,
                    // so "an" keeps a recipient whose text is "Dana". A null or empty constraint
                    // keeps everyone.
                    String filterString = pConstraint.toString().toLowerCase();
                    for (MobileMessageEncompassUser recipient : recipients) {
                        if (recipient.toString() != null && recipient.toString().toLowerCase().contains(filterString)) {
                            continue;
                        } else {
                            listCopy.remove(recipient);
                        }
                    }
                }
                // Count and values come from the same list, so publishResults can copy it into the
                // adapter.
                results.count = listCopy.size();
                results.values = listCopy;

                return results;
            }

            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                //Now we have to inform the adapter about the new list filtered by clearing it and adding all the filtered items
                clear();
                // Runs on the UI thread, and only MobileMessageEncompassUser items are added back.
                for (Object item : (List<?>) results.values) {
                    if (item instanceof MobileMessageEncompassUser) {
                        add((MobileMessageEncompassUser) item);
                    }
                }
                notifyDataSetChanged();

            }
        }
    }
}
