/*
 * Hosts a messaging screen whose content area holds one of three fragments: a message list
 * (currentFragment 0), a compose form (1) or a message-group detail view (2). Left-nav and menu
 * choices reach selectFilter, where index 0 or 1 shows the list with that filter and 2 closes the
 * activity. When the detail view holds unsent reply text, these paths first ask for confirmation.
 * Sending builds a MobileMessage and saves it on a background thread in SendMessageTask, then
 * reopens the list and starts MessageSyncTask. currentItemIndex and currentFragment survive
 * recreation through the saved-state bundle.
 */
package com.milafen.kmb;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.milafen.kmb.fragments.ComposeMessageFrag;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmb.fragments.MessagesFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.Synchronization.MobileMessageSynchronizer;
import com.milafen.kmbapi.proxydata.MobileMessage;
import com.milafen.kmbui.R;

import app.eld.mandate.MobileMessageSyncer;
import app.timesync.DeviceTimeKeeper;
import app.timesync.MessageEvent;
import app.data.dao.MobileMessageTable;
import app.data.dao.UserDao;
import app.rules.EventOrigin;
import app.logs.BaseController;
import app.state.SessionState;
import app.sync.SyncScheduler;
import app.viewmodel.MessageListViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MobileMessaging extends BaseActivity implements MessagesFrag.Host, ComposeMessageFrag.ComposeMessageListener,  MessageDetailsFrag.Host {
    public static final int DEFAULT_INT;
    static
    {
        DEFAULT_INT = 0;
    }

    /**
     * Selected nav index: 0 and 1 are list filters and 2 means close. It is copied into
     * selectedNavItem so the left-nav highlight matches it.
     */
    public int currentItemIndex = 0;
    /**
     * Which content fragment is showing: 0 list, 1 compose, 2 details. Only value 2 makes the
     * back, menu and filter handlers read detailsFrag for unsent reply text.
     */
    public int currentFragment = 0;

    /**
     * Set by findContentFragment from the fragment in R.id.content_fragment. After that call at
     * most one of these two is non-null, and both are null while compose is shown.
     */
    public MessagesFrag messagesFrag;
    public MessageDetailsFrag detailsFrag;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);

        // Gives the left nav frame a horizontal weight of 30 within its constraint chain.
        FrameLayout leftNavLayout = findViewById(R.id.leftnav_fragment);
        ConstraintLayout.LayoutParams paramsLeftNav = (ConstraintLayout.LayoutParams) leftNavLayout.getLayoutParams();
        paramsLeftNav.horizontalWeight = (30);
        leftNavLayout.setLayoutParams(paramsLeftNav);

        // Restores both indices before initContent runs, so a recreated activity keeps its filter
        // and fragment. initContent then skips building a fresh list, leaving the fragment the
        // system restores.
        if (savedInstanceState != null) {
            currentItemIndex = savedInstanceState.getInt(getString(R.string.state_current_item_index), currentItemIndex);
            currentFragment = savedInstanceState.getInt(getString(R.string.state_current_fragment), currentFragment);
        }

        selectedNavItem = currentItemIndex;
        leftNavEnabled = true;
        initContent(savedInstanceState);
    }

    /**
     * Runs on the main thread when a MessageEvent is posted and reloads the list with its current
     * filter. Nothing happens while messagesFrag is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        MessagesFrag frag = messagesFrag;
        if (frag != null) {
            MessageListViewModel viewModel = frag.viewModel;
            int filter = frag.currentFilter;
            // Load the list on first use, otherwise just re-apply the filter
            if (viewModel.messageGroups == null) {
                // On this first-use path both loadGroups and a background FilterTask run with the
                // same filter. Later events only call loadGroups.
                viewModel.messageGroups = new androidx.lifecycle.MutableLiveData<>();
                viewModel.loadGroups(filter);
                new MessageListViewModel.FilterTask(viewModel, filter).execute(new Void[0]);
            } else {
                viewModel.loadGroups(filter);
            }
        }
    }

    @Override
    public final void initController() {
        // This is the controller that onOptionsItemSelected passes to handleMenuItemSelected for
        // items it does not handle itself.
        controller = new MobileMessageSyncer();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under string-resource keys that onCreate reads back through the same getString
        // lookups.
        outState.putInt(getString(R.string.state_current_item_index), currentItemIndex);
        outState.putInt(getString(R.string.state_current_fragment), currentFragment);
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentById(R.id.content_fragment);

        // Both references are cleared first so a fragment that has been replaced is not kept. A
        // compose fragment leaves both null.
        messagesFrag = null;
        detailsFrag = null;

        if (frag instanceof MessagesFrag) {
            messagesFrag = (MessagesFrag) frag;
        } else if (frag instanceof ComposeMessageFrag) {
            ComposeMessageFrag composeFrag = (ComposeMessageFrag) frag;
        } else if (frag instanceof MessageDetailsFrag) {
            detailsFrag = (MessageDetailsFrag) frag;
        }
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {

        prepareContentView();
        FragmentManager fm = getSupportFragmentManager();
        // Finishes any queued fragment transactions before deciding whether a new list must be
        // loaded.
        fm.executePendingTransactions();

        // Check for no saved state to incorporate before populating the view
        if (savedInstanceState == null) {
            // Only a fresh start loads the unfiltered list. After recreation the restored fragment
            // stays in place.
            showMessagesList(0);
        }
    }

    @Override
    public final void showDefaultList() {
        showMessagesList(0);
    }

    public final void showMessagesList(int filterIndex) {

        // Set before the fragment swap so back and filter handling treat the screen as the list.
        currentFragment = 0;
        MessagesFrag frag = new MessagesFrag();
        Bundle args = new Bundle();
        // The new list reads its starting filter from this argument, 0 or 1 as passed by
        // selectFilter.
        args.putInt("initialFilter", filterIndex);
        frag.setArguments(args);
        loadContentFragment(frag, false);
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Up from the detail view with reply text first puts the nav highlight back on the current
        // filter. Only Yes, through MenuItemDialogListener, acts on the item, while No just closes
        // the dialog. Because of short-circuit order, detailsFrag is only read when
        // currentFragment is 2.
        if ((itemId == android.R.id.home) && (currentFragment == 2) && detailsFrag.hasReplyText()) {
            selectedNavItem = currentItemIndex;
            highlightNavItem(currentItemIndex);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

            dlgBuilder.setTitle(R.string.confirm_reply_cancel_dialog_title);
            dlgBuilder.setMessage(R.string.msg_confirm_reply_cancel);

            // Add the buttons
            dlgBuilder.setPositiveButton(R.string.btnyes,
                    new MenuItemDialogListener(this, item));

            // Add the buttons
            dlgBuilder.setNegativeButton(R.string.btnno, null);
            dlgBuilder.create().show();

        } else if (((itemId == 0) || (itemId == 1)) && (currentFragment == 2) && detailsFrag.hasReplyText()) {
            selectedNavItem = currentItemIndex;
            highlightNavItem(currentItemIndex);
            confirmDiscardReply(itemId);
        } else if ((itemId == 0) || (1 == itemId) || (2 == itemId)) {
            selectFilter(itemId);
        } else {
            handleMenuItemSelected(item, getController());
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onBackPressed() {
        // In the details view, back returns to the list with the current filter instead of leaving
        // the activity. If a reply is typed, the discard prompt comes first.
        if ((currentFragment == 2) && detailsFrag.hasReplyText()) {
            confirmDiscardReply(currentItemIndex);
        } else if (currentFragment == 2) {
            selectFilter(currentItemIndex);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onBackRequested() {
        selectFilter(currentItemIndex);
    }

    public static final class SendMessageTask extends AsyncTask<MobileMessage, Void,
            MobileMessage> {
        /**
         * Held weakly so a finished or recreated activity can be collected during the save.
         * onPostExecute skips all UI work once it is gone.
         */
        public final WeakReference<MobileMessaging> activityRef;

        public SendMessageTask(MobileMessaging activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final MobileMessage doInBackground(MobileMessage... params) {
            // The message is saved for the current user of a new MobileMessageSyncer, not the
            // activity's controller, so this background step never touches the activity.
            BaseController messageController = new MobileMessageSyncer();
            MobileMessage message = params[0];
            new MobileMessageTable(messageController.getCurrentUser()).save(message);
            return params[0];
        }

        @Override
        public final void onPostExecute(MobileMessage newMessage) {
            final MobileMessaging activity = activityRef.get();

            if (activity != null) {
                // After saving, the list is reopened unfiltered and a message sync is started.
                activity.showMessagesList(0);
                final MobileMessaging.MessageSyncTask sync = new MessageSyncTask(activity);

                sync.execute();
            }
        }
    }

    public final void confirmDiscardReply(int itemId){
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle(R.string.confirm_reply_cancel_dialog_title);
        dlgBuilder.setMessage(R.string.msg_confirm_reply_cancel);
        // Yes hands itemId to MobileMessagingDialogListener. No has a null listener and only
        // dismisses, leaving the details view and its reply text as they were.
        dlgBuilder.setPositiveButton(R.string.btnyes, new MobileMessagingDialogListener(this, itemId));
        dlgBuilder.setNegativeButton(R.string.btnno, null);
        dlgBuilder.create().show();
    }

    @Override
    public final void finishActivity(boolean result) {
        // -1 is Activity.RESULT_OK, set whatever the result argument is.
        setResult(-1);
        finish();
    }

    @Override
    public final void sendMessage(String to, String summary, String message) {
        // Requires a current session user with a driver. That driver's employee id becomes the
        // sender.
        String senderId = SessionState.getInstance().getCurrentUser().driver.employeeId;
        MobileMessage newMessage = new MobileMessage();
        // Each message gets a new random id and a new random group id, so every message sent here
        // starts its own group. It is stored unsubmitted, with the DeviceTimeKeeper time and the
        // MobileOriginal source.
        newMessage.setMobileMessageId(UUID.randomUUID().toString());
        newMessage.setSenderId(senderId);
        newMessage.setRecipientId(to);
        newMessage.setGroupId(UUID.randomUUID().toString());
        newMessage.setSubject(summary);
        newMessage.setBody(message);
        newMessage.setSubmitted(false);
        newMessage.setCreateDateUtc(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime());
        newMessage.setMessageSourceEnum(EventOrigin.MobileOriginal);
        MobileMessaging.SendMessageTask sendMsg = new SendMessageTask(this);
        sendMsg.execute(newMessage);
    }

    @Override
    public final ArrayList loadMessages() {
        // This returns every user from UserDao rather than messages, sorted with
        // EncompassUserComparator.
        ArrayList users = new UserDao().loadAll();

        Collections.sort(users, new MobileMessageSyncer.EncompassUserComparator());

        return users;
    }

    @Override
    public final void onMessageOpened(String messageGroupId) {
        // Opens the details view for one message group. currentFragment 2 turns on the
        // unsent-reply checks in the navigation handlers.
        currentFragment = 2;
        MessageDetailsFrag frag = new MessageDetailsFrag();
        Bundle args = new Bundle();
        args.putString("groupId", messageGroupId);
        frag.setArguments(args);
        loadContentFragment(frag, false);
    }

    @Override
    public final void onMessagesEmpty() {
        // With no messages to list, the nav resets to filter 0 and the compose form replaces the
        // list.
        currentItemIndex = 0;
        selectedNavItem = currentItemIndex;
        highlightNavItem(currentItemIndex);

        currentFragment = 1;
        ComposeMessageFrag frag = new ComposeMessageFrag();
        loadContentFragment(frag, false);
    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.mobile_messaging_action_items);
    }

    /**
     * Syncs messages on a background thread. Only when syncMobileMessages reports success does it
     * ask SyncScheduler to run a MobileMessageSynchronizer sync.
     */
    public static final class MessageSyncTask extends AsyncTask<Void, Void, Boolean> {

        public MessageSyncTask(MobileMessaging activity) {
            new WeakReference<>(activity);
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            MobileMessageSyncer syncer = new MobileMessageSyncer();
            if (syncer.syncMobileMessages()) {
                SyncScheduler.getInstance().triggerSync(MobileMessageSynchronizer.class);
                return true;
            }
            return false;
        }
    }

    public final void selectFilter(int filterIndex) {

        // Index 2 closes the activity. 0 and 1 either refilter the list in place or, when another
        // fragment is showing, load a new list. For example, choosing 1 from the details view
        // calls showMessagesList(1).
        switch (filterIndex) {
            case 2:
                finishActivity(true);
                break;
            case 1:
                // When the list is already shown, its filter and title change in place and the
                // data is reloaded, with no fragment replacement.
                if (currentFragment == 0) {
                    MessagesFrag frag = messagesFrag;
                    frag.currentFilter = 1;
                    frag.titleText.setText(R.string.lbl_unread_messages_title);
                    MessageListViewModel viewModel = frag.viewModel;
                    int filter = frag.currentFilter;
                    // Load the list on first use, otherwise just re-apply the filter
                    if (viewModel.messageGroups == null) {
                        viewModel.messageGroups = new androidx.lifecycle.MutableLiveData<>();
                        viewModel.loadGroups(filter);
                        new MessageListViewModel.FilterTask(viewModel, filter).execute(new Void[0]);
                    } else {
                        viewModel.loadGroups(filter);
                    }
                } else {
                    showMessagesList(1);
                }
                break;
            case 0:
                if (currentFragment == 0) {
                    MessagesFrag frag = messagesFrag;
                    frag.currentFilter = 0;
                    frag.titleText.setText(R.string.lbl_messages_title);
                    MessageListViewModel viewModel = frag.viewModel;
                    int filter = frag.currentFilter;
                    // Load the list on first use, otherwise just re-apply the filter
                    if (viewModel.messageGroups == null) {
                        viewModel.messageGroups = new androidx.lifecycle.MutableLiveData<>();
                        viewModel.loadGroups(filter);
                        new MessageListViewModel.FilterTask(viewModel, filter).execute(new Void[0]);
                    } else {
                        viewModel.loadGroups(filter);
                    }
                } else {
                    showMessagesList(0);
                }
                break;
        }
        // Recorded after the switch, index 2 included, so the highlight follows the choice.
        currentItemIndex = filterIndex;
        selectedNavItem = currentItemIndex;
        highlightNavItem(currentItemIndex);
    }

    @Override
    public final void onFilterSelected(int menuItemId) {

        // A nav click from a details view with a typed reply keeps the old highlight until Yes is
        // chosen in the discard dialog.
        if ((currentFragment == 2) && detailsFrag.hasReplyText()) {
            selectedNavItem = currentItemIndex;
            highlightNavItem(currentItemIndex);
            confirmDiscardReply(menuItemId);
        } else {
            selectFilter(menuItemId);
        }
    }
}
