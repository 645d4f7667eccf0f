/*
 * Loads one message group into LiveData and runs the send, mark-read, mark-unread and sync work
 * for a thread on AsyncTasks. loadMessages creates the messages LiveData once, and later sends and
 * mark-unread reloads write into that same LiveData. SendMessageTask saves a message, reloads its
 * group and then starts SyncTask. SyncTask runs a message sync and sets unreadStatus to true when
 * the sync fails. The tasks hold the ViewModel or the LiveData weakly, so work that finishes after
 * the ViewModel is gone leaves it untouched.
 */
package app.viewmodel;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.milafen.kmbapi.Synchronization.MobileMessageSynchronizer;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.MobileMessage;

import app.data.dao.MobileMessageTable;
import app.eld.mandate.MobileMessageSyncer;
import model.MessageGroup;
import app.sync.SyncScheduler;
import app.timesync.DeviceTimeKeeper;

import java.lang.ref.WeakReference;

import org.joda.time.DateTimeZone;

public final class MessageViewModel extends ViewModel {

    public MutableLiveData<Boolean> unreadStatus;
    public androidx.lifecycle.Observer observer;
    public MutableLiveData<MessageGroup> messages;

    public MutableLiveData<MessageGroup> loadMessages(String groupId) {
        // The existing LiveData is returned without reloading. A second call with another group id
        // therefore still yields the first group's data.
        if (messages != null) {
            return messages;
        }
        messages = new MutableLiveData<>();
        new LoadMessagesTask(messages).execute(new String[]{groupId});
        return messages;
    }

    public static final class SendMessageTask extends AsyncTask {

        public final WeakReference<MessageViewModel> viewModelRef;

        public SendMessageTask(MessageViewModel model) {
            viewModelRef = new WeakReference<>(model);
        }

        @Override
        public final Object doInBackground(Object[] arguments) {
            // Save the message and hand it on to onPostExecute
            var message = ((MobileMessage[]) arguments)[0];
            var controller = new MobileMessageSyncer();
            var session = controller.getCurrentUser();
            var repository = new MobileMessageTable(session);
            // The message is saved before this method returns, so the reload started in
            // onPostExecute reads it back.
            repository.save(message);
            return ((MobileMessage[]) arguments)[0];
        }

        @Override
        public final void onPostExecute(Object o) {

            // Reload the messages of the saved message's group
            var message = (MobileMessage) o;
            var model = viewModelRef.get();
            if (model != null) {
                var groupId = message.getGroupId();
                // The reload reuses model.messages. If that LiveData was never created, the loaded
                // group is dropped.
                new LoadMessagesTask(model.messages).execute(new String[]{groupId});
            }

            // The sync starts even when the ViewModel has been collected. A null model only means
            // that no status is posted afterwards.
            new SyncTask(model).execute(new Void[0]);
        }
    }

    /**
     * Loads the messages of one group in the background.
     */
    public static final class LoadMessagesTask extends AsyncTask {

        public final WeakReference<MutableLiveData<MessageGroup>> liveDataRef;

        public LoadMessagesTask(MutableLiveData<MessageGroup> liveData) {
            liveDataRef = new WeakReference<>(liveData);
        }

        @Override
        public final Object doInBackground(Object[] arguments) {
            // Callers must pass the group id as the first element of a String array, as
            // loadMessages and the other tasks do.
            var groupId = ((String[]) arguments)[0];
            var controller = new MobileMessageSyncer();
            var session = controller.getCurrentUser();
            var driverId = session.driver.employeeId;
            var repository = new MobileMessageTable(session);
            // The driver id fills two parameters, sender and recipient, before the group id, so
            // only this driver's messages in the group are returned.
            var messages = repository.queryList(
                    MobileMessageTable.QUERY_BY_SENDER_RECIPIENT_GROUP,
                    new String[]{driverId, driverId, groupId});

            MobileMessageSyncer.resolveEncompassUsers(messages);
            return new MessageGroup(messages);
        }

        @Override
        public final void onPostExecute(Object result) {
            var group = (MessageGroup) result;
            var liveData = liveDataRef.get();
            if (liveData != null) {
                // onPostExecute runs on the main thread, so setValue is allowed here.
                liveData.setValue(group);
            }
        }
    }

    /**
     * Marks any unread messages in a message group as read.
     */
    public static final class MarkReadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] arguments) {
            // This task takes no constructor arguments. Callers pass the group id as a String
            // array to execute.
            var groupId = ((String[]) arguments)[0];
            var controller = new MobileMessageSyncer();
            var session = controller.getCurrentUser();

            // Current time in UTC
            var utcDate = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance())
                    .currentTime().withZone(DateTimeZone.UTC);

            // Execute a SQL update to mark all messages as read for the current group
            var repository = new MobileMessageTable(session);
            // The parameters bind in the order of the question marks: the UTC time text first,
            // then the employee id twice, then the group id.
            var utcDateText = DateFormats.utcFormat.format(utcDate.toDate());
            // Only rows that are still unread and have MessageSourceEnum 0 or 2 change, and each
            // updated row gets IsSubmitted reset to 0. Nothing reloads afterwards, so a group
            // already loaded keeps its old read state until the next load.
            repository.execute(
                    "update MobileMessage set ReadDateUtc = ?, IsSubmitted = 0 where "
                            + "ReadDateUtc is null and MessageSourceEnum IN (0, 2) and (SenderId = ? or RecipientId = ?)"
                            + " and GroupId = ?",
                    new String[]{utcDateText, session.driver.employeeId, session.driver.employeeId, groupId});
            return null;
        }
    }

    public static final class SyncTask extends AsyncTask {

        public final WeakReference<MessageViewModel> viewModelRef;

        public SyncTask(MessageViewModel model) {
            viewModelRef = new WeakReference<>(model);
        }

        @Override
        public final Object doInBackground(Object[] arguments) {

            var controller = new MobileMessageSyncer();
            var success = controller.syncMobileMessages();
            if (success) {
                SyncScheduler.getInstance().triggerSync(MobileMessageSynchronizer.class);
            }
            // The boolean reaches onPostExecute, which acts only when the sync failed.
            return success;
        }

        @Override
        public final void onPostExecute(Object o) {

            // On failure, create the status value as false if missing, then set it to true
            var success = (Boolean) o;
            var model = viewModelRef.get();
            // A successful sync posts nothing.
            if (model != null && !success) {
                if (model.unreadStatus == null) {
                    model.unreadStatus = new MutableLiveData<>();
                    model.unreadStatus.setValue(false);
                }
                // A value created here is set to false and then to true within the same call, so
                // an observer attached afterwards sees only true.
                model.unreadStatus.setValue(true);
            }
        }
    }

    /** The loaded group as rows of the thread, the latest one expanded. */
    public androidx.lifecycle.LiveData<java.util.List<MessageWrapper>> messageRows;

    /**
     * Marks the latest message of the loaded group unread again: its read time is cleared and it
     * is stored as not submitted, then the group is reloaded.
     */
    public static final class MarkAsUnreadTask extends AsyncTask {

        public final WeakReference<MessageViewModel> viewModelRef;

        public MarkAsUnreadTask(MessageViewModel model) {
            viewModelRef = new WeakReference<>(model);
        }

        @Override
        public final Object doInBackground(Object[] arguments) {
            var model = viewModelRef.get();
            // The loaded group is read on the background thread. Without a ViewModel, a LiveData
            // or a loaded group, the task does nothing and returns null.
            if (model == null || model.messages == null || model.messages.getValue() == null) {
                return null;
            }
            var group = model.messages.getValue();
            var latest = group.getLatestMessage();
            if (latest == null) {
                return null;
            }
            latest.setReadDateUtc(null);
            latest.setSubmitted(false);
            var session = new MobileMessageSyncer().getCurrentUser();
            new MobileMessageTable(session).save(latest);
            // Returning the group id tells onPostExecute to reload. Every early return yields
            // null, which skips the reload.
            return group.getGroupId();
        }

        @Override
        public final void onPostExecute(Object groupId) {
            var model = viewModelRef.get();
            if (model != null && groupId != null) {
                new LoadMessagesTask(model.messages).execute(new String[]{(String) groupId});
            }
        }
    }
}
