/*
 * Keeps mobile messages in MobileMessageTable in step with the web service through
 * RestWebServiceHelper. syncMobileMessages runs one pass in a fixed order. It submits read dates
 * and then unsent messages. It downloads messages changed since the stored UserState sync date and
 * records the new date. It then submits delivery dates and deletes submitted messages of local
 * threads the server no longer lists. Each submit helper marks its messages submitted and saves
 * them only after the web call returns, and every web failure is routed through
 * HandleExceptionAndThrow.
 */
package app.eld.mandate;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.MobileMessage;
import com.milafen.kmbapi.proxydata.MobileMessageEncompassUser;
import com.milafen.kmbapi.proxydata.UserState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

import app.data.compliance.MessageThreadLoader;
import app.data.compliance.Repository;
import app.data.dao.MobileMessageTable;
import app.data.dao.UserDao;
import app.data.dao.EmployeeLogUpdater;
import app.logs.BaseController;
import app.logs.LogSession;
import app.state.SessionState;
import app.timesync.MessageEvent;
import org.greenrobot.eventbus.EventBus;
import responses.MobileMessageThreadQuery;
import responses.MobileMessagesResponse;
import responses.ThreadSummary;
import splitcompat.EldDevice;

public final class MobileMessageSyncer extends BaseController {
    /**
     * Attaches a MobileMessageEncompassUser to each message. Encompass-originated messages are
     * looked up by sender id and all others by recipient id, both with the same user-by-id query.
     */
    public static void resolveEncompassUsers(ArrayList<MobileMessage> mobileMessagesToSubmit) {
        for (MobileMessage mobileMessage : mobileMessagesToSubmit) {
            if (mobileMessage.isEncompassOriginated()) {
                String senderId = mobileMessage.getSenderId();
                Repository<MobileMessageEncompassUser> mobileMessageEncompassUserRepository = new UserDao();
                String[] selectionArgs = {senderId};
                mobileMessage.setMobileMessageEncompassUser(mobileMessageEncompassUserRepository.queryItem(UserDao.userByIdQuery, selectionArgs));
                continue;
            }
            String recipientId = mobileMessage.getRecipientId();
            Repository<MobileMessageEncompassUser> mobileMessageEncompassUserRepository2 = new UserDao();
            String[] selectionArgs2 = {recipientId};
            mobileMessage.setMobileMessageEncompassUser(mobileMessageEncompassUserRepository2.queryItem(UserDao.userByIdQuery, selectionArgs2));
        }
    }

    /**
     * Gives each Encompass-originated message without a delivered date the sync date as its
     * delivered date and clears its submitted flag, so it is treated as unsubmitted. Messages that
     * already have a delivered date are left alone. The list is changed in place.
     */
    public static void stampUnsentMessages(List<MobileMessage> list, DateTime dateTime) {
        for (MobileMessage mobileMessage : list) {
            if (mobileMessage.getDeliveredDateUtc() == null && mobileMessage.isEncompassOriginated()) {
                mobileMessage.setDeliveredDateUtc(dateTime);
                mobileMessage.setSubmitted(false);
            }
        }
    }

    /**
     * Downloads messages changed since the employee's stored sync date and saves them. It then
     * refetches whole threads whose last update differs from the server's and appends those
     * messages to the response's list. The stored sync date is not updated here;
     * syncMobileMessages does that after a successful call.
     */
    public final MobileMessagesResponse downloadMobileMessages(LogSession logSession) {
        String employeeId = logSession.driver.employeeId;
        Repository<UserState> userStateRepository = new EmployeeLogUpdater();
        String[] selectionArgs = {employeeId};
        UserState userState = userStateRepository.queryItem(EmployeeLogUpdater.selectQuery, selectionArgs);
        // With no stored state, a new UserState holding only the employee id is used, so the
        // request carries that object's default sync date.
        if (userState == null) {
            userState = new UserState();
            userState.setEmployeeId(employeeId);
        }
        MobileMessagesResponse mobileMessagesResponse = null;
        try {
            // If HandleExceptionAndThrow returns instead of throwing, the response stays null and
            // the method returns null without saving anything.
            mobileMessagesResponse = new RestWebServiceHelper(new EldDevice(logSession)).getMobileMessages(userState.getMobileMessageSyncDateUtc());
        } catch (JsonSyntaxException e) {
            // All three catch blocks pass the same operation and error texts; only the exception
            // differs.
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadMobileMessages), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        } catch (JsonParseException e2) {
            HandleExceptionAndThrow(e2, SessionState.getString(R.string.downloadMobileMessages), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        } catch (IOException e3) {
            HandleExceptionAndThrow(e3, SessionState.getString(R.string.downloadMobileMessages), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        }
        if (mobileMessagesResponse != null) {
            MessageThreadLoader messageThreadLoader = new MessageThreadLoader(logSession);
            List<MobileMessage> list = mobileMessagesResponse.messages;
            int size = list.size();
            DateTime dateTime = mobileMessagesResponse.syncDate;
            if (size > 0) {
                // Stamping happens before saving, so the stored rows already carry the delivered
                // date.
                stampUnsentMessages(list, dateTime);
                Repository<MobileMessage> mobileMessageRepository = new MobileMessageTable(logSession);
                for (MobileMessage mobileMessage : list) {
                    mobileMessageRepository.save(mobileMessage);
                }
            }
            // Local threads are read only after the new messages are saved, so threads that
            // arrived in this batch are compared as well.
            ArrayList<ThreadSummary> messageThreads = messageThreadLoader.getMessageThreads();
            ArrayList<MobileMessageThreadQuery> missingThreads = new ArrayList<>();
            // Only threads that exist locally are checked. A server thread equal to a local one
            // but with a different lastUpdate has its query queued, so each stale local thread
            // costs one extra thread request.
            for (ThreadSummary messageThreadSummary : messageThreads) {
                for (ThreadSummary serverThreadSummary : mobileMessagesResponse.threads) {
                    if (messageThreadSummary.equals(serverThreadSummary)) {
                        if ((serverThreadSummary != null && messageThreadSummary.lastUpdate == serverThreadSummary.lastUpdate ? 1 : 0) == 0) {
                            missingThreads.add(serverThreadSummary.query);
                        }
                    }
                }
            }
            ArrayList<MobileMessage> missingMessages = new ArrayList<>();
            // All queued threads share one helper; an error on any thread skips the remaining
            // thread requests for this call.
            try {
                RestWebServiceHelper restWebServiceHelper = new RestWebServiceHelper(new EldDevice(logSession));
                for (MobileMessageThreadQuery mobileMessageThreadQuery : missingThreads) {
                    missingMessages.addAll(restWebServiceHelper.getMobileMessagesByThread(mobileMessageThreadQuery));
                }
            } catch (JsonSyntaxException e4) {
                HandleExceptionAndThrow(e4, SessionState.getString(R.string.downloadMissingMessages), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            } catch (JsonParseException e5) {
                HandleExceptionAndThrow(e5, SessionState.getString(R.string.downloadMissingMessages), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            } catch (IOException e6) {
                HandleExceptionAndThrow(e6, SessionState.getString(R.string.downloadMissingMessages), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            }
            if (missingMessages.size() > 0) {
                // Refetched messages are stamped with the same sync date as the first batch.
                stampUnsentMessages(missingMessages, dateTime);
                Repository<MobileMessage> mobileMessageRepository2 = new MobileMessageTable(logSession);
                for (MobileMessage mobileMessage : missingMessages) {
                    mobileMessageRepository2.save(mobileMessage);
                }
            }
            if (missingMessages.size() > 0) {
                // Appending to the response list lets callers see the refetched messages together
                // with the rest.
                list.addAll(missingMessages);
            }
        }
        return mobileMessagesResponse;
    }

    /**
     * Sets the submitted flag on every message, which also changes the caller's objects, then
     * saves each one.
     */
    public final void markSubmitted(LogSession logSession, List<MobileMessage> list) {
        for (MobileMessage mobileMessage : list) {
            mobileMessage.setSubmitted(true);
        }
        Repository<MobileMessage> mobileMessageRepository = new MobileMessageTable(logSession);
        for (MobileMessage mobileMessage2 : list) {
            mobileMessageRepository.save(mobileMessage2);
        }
    }

    /**
     * An empty list makes no web call. Messages are marked submitted only after
     * submitMessageDeliveryDates returns, so if HandleExceptionAndThrow throws, they stay
     * unsubmitted in the table.
     */
    public final void submitDeliveryDates(LogSession logSession, ArrayList<MobileMessage> arrayList) {
        if (arrayList.size() > 0) {
            try {
                new RestWebServiceHelper(new EldDevice(logSession)).submitMessageDeliveryDates(arrayList.toArray(new MobileMessage[0]));
            } catch (JsonSyntaxException e) {
                HandleExceptionAndThrow(e, SessionState.getString(R.string.submitDeliveryDates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            } catch (JsonParseException e2) {
                HandleExceptionAndThrow(e2, SessionState.getString(R.string.submitDeliveryDates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            } catch (IOException e3) {
                HandleExceptionAndThrow(e3, SessionState.getString(R.string.submitDeliveryDates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            }
            markSubmitted(logSession, arrayList);
        }
    }

    /**
     * Unlike the date submitters, this has no empty check; syncMobileMessages calls it only with a
     * non-empty list.
     */
    public final void submitMobileMessages(LogSession logSession, List<MobileMessage> list) {
        try {
            new RestWebServiceHelper(new EldDevice(logSession)).submitMobileMessages(list.toArray(new MobileMessage[0]));
        } catch (JsonSyntaxException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.submitMobileMessages), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        } catch (JsonParseException e2) {
            HandleExceptionAndThrow(e2, SessionState.getString(R.string.submitMobileMessages), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        } catch (IOException e3) {
            HandleExceptionAndThrow(e3, SessionState.getString(R.string.submitMobileMessages), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        }
        markSubmitted(logSession, list);
    }

    /**
     * Same flow as submitDeliveryDates, but reports read dates.
     */
    public final void submitReadDates(LogSession logSession, ArrayList<MobileMessage> arrayList) {
        if (arrayList.size() > 0) {
            try {
                new RestWebServiceHelper(new EldDevice(logSession)).submitMessageReadDates(arrayList.toArray(new MobileMessage[0]));
            } catch (JsonSyntaxException e) {
                HandleExceptionAndThrow(e, SessionState.getString(R.string.submitReadDates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            } catch (JsonParseException e2) {
                HandleExceptionAndThrow(e2, SessionState.getString(R.string.submitReadDates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            } catch (IOException e3) {
                HandleExceptionAndThrow(e3, SessionState.getString(R.string.submitReadDates), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            }
            markSubmitted(logSession, arrayList);
        }
    }

    /**
     * Returns true only when the network is available and message submission, download and
     * delivery-date submission all succeed; a step with nothing to send counts as success.
     * Example: online, no unsent messages, the download works and delivery submission throws, so
     * the result is false and no threads are pruned.
     */
    public final boolean syncMobileMessages() {
        boolean isNetworkAvailable = getIsNetworkAvailable();
        boolean messagesSubmitted;
        boolean messagesDownloaded;
        boolean deliveriesSubmitted;
        if (isNetworkAvailable) {
            LogSession currentUser = getCurrentUser();
            Repository<MobileMessage> mobileMessageRepository = new MobileMessageTable(currentUser);
            String[] selectionArgs = new String[0];
            ArrayList<MobileMessage> readMessages = mobileMessageRepository.queryList(MobileMessageTable.QUERY_READ_UNSUBMITTED, selectionArgs);
            // A failure to submit read dates does not affect the result
            if (readMessages.size() > 0) {
                try {
                    submitReadDates(currentUser, readMessages);
                } catch (Exception e) {
                    HandleException(e);
                }
            }
            // Any exception here is handled and only sets messagesSubmitted to false; the download
            // still runs.
            List<MobileMessage> unsentMobileMessages = new MobileMessageTable(currentUser).queryList(MobileMessageTable.QUERY_UNSUBMITTED_FROM_SOURCES, new String[0]);
            if (unsentMobileMessages.size() > 0) {
                try {
                    submitMobileMessages(currentUser, unsentMobileMessages);
                    messagesSubmitted = true;
                } catch (Exception e2) {
                    HandleException(e2);
                    messagesSubmitted = false;
                }
            } else {
                messagesSubmitted = true;
            }
            MobileMessagesResponse mobileMessagesResponse = null;
            try {
                // If the download returns null, reading syncDate below throws, which lands in the
                // catch and counts as a failed download.
                mobileMessagesResponse = downloadMobileMessages(currentUser);
                String employeeId = currentUser.driver.employeeId;
                Repository<UserState> userStateRepository = new EmployeeLogUpdater();
                String[] selectionArgs2 = {employeeId};
                UserState userState = userStateRepository.queryItem(EmployeeLogUpdater.selectQuery, selectionArgs2);
                if (userState == null) {
                    userState = new UserState();
                    userState.setEmployeeId(employeeId);
                }
                userState.setMobileMessageSyncDateUtc(mobileMessagesResponse.syncDate);
                // The new sync date is saved only after a successful download, so a failed pass
                // repeats from the old date next time.
                new EmployeeLogUpdater().save(userState);
                messagesDownloaded = true;
            } catch (Exception e3) {
                HandleException(e3);
                messagesDownloaded = false;
            }
            Repository<MobileMessage> mobileMessageRepository2 = new MobileMessageTable(currentUser);
            String[] selectionArgs3 = new String[0];
            ArrayList<MobileMessage> deliveredMessages = mobileMessageRepository2.queryList(MobileMessageTable.QUERY_DELIVERED_UNSUBMITTED, selectionArgs3);
            if (deliveredMessages.size() > 0) {
                deliveriesSubmitted = false;
                try {
                    submitDeliveryDates(currentUser, deliveredMessages);
                    deliveriesSubmitted = true;
                    // A MessageEvent is posted only after delivery dates were sent successfully.
                    EventBus.getDefault().post(new MessageEvent());
                } catch (Exception e4) {
                    HandleException(e4);
                }
            } else {
                deliveriesSubmitted = true;
            }
            // Pruning needs all three steps to succeed; messagesDownloaded being true also
            // guarantees mobileMessagesResponse is not null here.
            if (messagesSubmitted && messagesDownloaded && deliveriesSubmitted) {
                // Drop submitted messages of local threads the server no longer reports
                List<ThreadSummary> serverThreadSummaries = mobileMessagesResponse.threads;
                MessageThreadLoader messageThreadLoader = new MessageThreadLoader(currentUser);
                ArrayList<ThreadSummary> localThreadSummaries = messageThreadLoader.getMessageThreads();
                ArrayList<MobileMessageThreadQuery> removedThreads = new ArrayList<>();
                for (ThreadSummary localThreadSummary : localThreadSummaries) {
                    // contains relies on ThreadSummary.equals, the same match used to compare
                    // threads in downloadMobileMessages.
                    if (!serverThreadSummaries.contains(localThreadSummary)) {
                        removedThreads.add(localThreadSummary.query);
                    }
                }
                Repository<MobileMessage> mobileMessageRepository3 = new MobileMessageTable(messageThreadLoader.session);
                for (MobileMessageThreadQuery mobileMessageThreadQuery : removedThreads) {
                    // Only submitted rows are deleted, so unsent messages of a removed thread stay
                    // in the table.
                    mobileMessageRepository3.execute("delete from MobileMessage where GroupId = ? and ThreadId = ? and IsSubmitted = 1", new String[]{mobileMessageThreadQuery.groupId, Integer.toString(mobileMessageThreadQuery.threadId)});
                }
            }
        } else {
            // Offline, nothing is sent or read and the result is false.
            messagesSubmitted = false;
            messagesDownloaded = false;
            deliveriesSubmitted = false;
        }
        return messagesSubmitted && messagesDownloaded && deliveriesSubmitted;
    }

    /**
     * Orders users by last name ignoring case, then by first name ignoring case. Example: last
     * names "Kay" and "kay" tie after lowercasing, so first names "b" and "A" decide and "A" sorts
     * first.
     */
    public static final class EncompassUserComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            MobileMessageEncompassUser user = (MobileMessageEncompassUser) o1;
            MobileMessageEncompassUser otherUser = (MobileMessageEncompassUser) o2;
            int compareTo = user.getLastName().toLowerCase().compareTo(otherUser.getLastName().toLowerCase());
            return compareTo == 0 ? user.getFirstName().toLowerCase().compareTo(otherUser.getFirstName().toLowerCase()) : compareTo;
        }
    }
}
