/*
 * Loads the current driver's message threads and publishes them through messageGroups. loadGroups
 * starts a LoadGroupsTask. That task queries messages where the driver is sender or recipient,
 * groups them by group id and sorts the groups with DescendingComparator. With filter 1 it then
 * keeps only groups that still hold an unread message. FilterTask first runs a message sync and
 * then calls loadGroups with its own filter mode. Both tasks hold their targets weakly, so results
 * that finish late are dropped instead of keeping the ViewModel alive.
 */
package app.viewmodel;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.milafen.kmbapi.Synchronization.MobileMessageSynchronizer;
import com.milafen.kmbapi.proxydata.MobileMessage;

import app.data.dao.MobileMessageTable;
import app.eld.mandate.DescendingComparator;
import app.eld.mandate.MobileMessageSyncer;
import model.MessageGroup;
import app.sync.SyncScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class MessageListViewModel extends ViewModel {

    /**
     * This LiveData is not created here. A caller must assign it before loadGroups; otherwise the
     * task weakly holds null and throws the loaded groups away.
     */
    public MutableLiveData<List<MessageGroup>> messageGroups;

    public void loadGroups(int filterBy) {
        // The filter is wrapped in an Integer array because doInBackground casts its arguments to
        // Integer[]. A value of 1 keeps only groups with an unread message, and any other value
        // keeps all groups.
        new LoadGroupsTask(messageGroups).execute(new Integer[]{filterBy});
    }

    public static final class FilterTask extends AsyncTask {

        public final WeakReference<MessageListViewModel> viewModelRef;

        public final int filterMode;

        public FilterTask(MessageListViewModel viewModel, int filterMode) {
            // The ViewModel is held weakly so a pending sync does not keep it alive. If it has
            // been collected, the reload is skipped.
            this.viewModelRef = new WeakReference<>(viewModel);
            this.filterMode = filterMode;
        }

        @Override
        public final Object doInBackground(Object[] arguments) {
            var controller = new MobileMessageSyncer();
            // A successful sync also asks SyncScheduler to run MobileMessageSynchronizer. The task
            // returns null either way, and onPostExecute reloads whether the sync succeeded or
            // not.
            var success = controller.syncMobileMessages();
            if (success) {
                SyncScheduler.getInstance().triggerSync(MobileMessageSynchronizer.class);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            var model = viewModelRef.get();
            if (model != null) {
                model.loadGroups(filterMode);
            }
        }
    }

    public static final class LoadGroupsTask extends AsyncTask {

        public final WeakReference<MutableLiveData<List<MessageGroup>>> liveDataRef;

        public LoadGroupsTask(MutableLiveData<List<MessageGroup>> liveData) {
            liveDataRef = new WeakReference<>(liveData);
        }

        @Override
        public final Object doInBackground(Object[] arguments) {
            var filterBy = ((Integer[]) arguments)[0];
            var controller = new MobileMessageSyncer();
            var session = controller.getCurrentUser();
            // The same driver id fills both query parameters, so a message matches when the driver
            // is either its sender or its recipient.
            var driverId = session.driver.employeeId;
            var repository = new MobileMessageTable(session);
            var messages = repository.queryList(
                    MobileMessageTable.QUERY_BY_SENDER_OR_RECIPIENT,
                    new String[]{driverId, driverId});

            MobileMessageSyncer.resolveEncompassUsers(messages);

            // Group the messages by group ID
            var results = new HashMap<String, List<MobileMessage>>();
            // Each message is added to its group's list in query order. HashMap accepts a null
            // group id, which becomes one more key.
            for (MobileMessage message : (ArrayList<MobileMessage>) messages) {
                List<MobileMessage> builder;
                if (!results.containsKey(message.getGroupId())) {
                    builder = new ArrayList<>();
                    results.put(message.getGroupId(), builder);
                } else {
                    builder = results.get(message.getGroupId());
                }
                if (builder != null) {
                    builder.add(message);
                }
            }
            // HashMap iteration order is unspecified, so only the sort below gives the groups a
            // fixed order.
            var groups = new ArrayList<MessageGroup>();
            for (var key : results.keySet()) {
                var group = new MessageGroup(results.get(key));
                groups.add(group);
            }
            Collections.sort(groups, new DescendingComparator());

            // Filter 1 keeps only groups that contain an unread message
            if (filterBy == 1) {
                // Iterator.remove drops groups during the walk without a
                // ConcurrentModificationException. The inner loop stops at the first unread
                // message it finds.
                var i = groups.iterator();
                while (i.hasNext()) {
                    var keep = false;
                    var group = i.next();
                    for (var message : group.messages) {
                        if (!message.isRead()) {
                            keep = true;
                            break;
                        }
                    }
                    if (!keep) {
                        i.remove();
                    }
                }
            }
            return groups;
        }

        @Override
        public final void onPostExecute(Object result) {
            var groups = (List<MessageGroup>) result;
            var liveData = liveDataRef.get();
            if (liveData != null) {
                // onPostExecute runs on the main thread, so setValue is allowed. An empty list is
                // still published when the driver has no messages.
                liveData.setValue(groups);
            }
        }
    }
}
