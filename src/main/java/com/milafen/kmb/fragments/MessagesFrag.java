/*
 * Lists the user's message groups, with a title, swipe refresh and a compose button. An integer
 * filter comes from the arguments on first creation and from saved state after that; it picks the
 * title and the groups loaded through MessageListViewModel. The view model outlives the view, so
 * loading starts only when its messageGroups LiveData is first created. Each later view only
 * observes that LiveData, and MessagesListObserver passes updates on to the adapter. The host is
 * cast from the context in onAttach.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.milafen.kmb.NavigationClickListener2;
import com.milafen.kmb.adapters.MessageGroupAdapter;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.logs.LogSession;
import app.state.SessionState;
import app.ui.listeners.MessagesRefreshListener;
import app.ui.listeners.MessagesScrollToTopObserver;
import app.ui.listeners.MessagesListObserver;
import app.ui.listeners.VisualAnimationListener;
import app.viewmodel.MessageListViewModel;

/**
 * Shows the list of messages for the user and allows for composing new messages.
 */
public class MessagesFrag extends BaseFragment {

    /*
     * Implemented by the parent activity; receives the message group selected to view.
     */
    public interface Host {
        void onMessageOpened(String groupId);
        void onMessagesEmpty();
    }

    // Parent container
    public Host host;

    // View model
    public MessageListViewModel viewModel;

    // Views
    public TextView titleText;
    public Group emptyGroup;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView messagesList;
    public MessageGroupAdapter messagesAdapter;
    public LinearLayoutManager layoutManager;

    // Data
    public int currentFilter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement MessagesFrag.Host or the cast throws ClassCastException
        // during attach.
        host = (MessagesFrag.Host) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Get or attach the View Model
        viewModel = new ViewModelProvider(this).get(MessageListViewModel.class);

        // Retrieve saved filter
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                currentFilter = arguments.getInt("initialFilter", 0);
            }
        } else {
            if (savedInstanceState.containsKey("currentFilter")) {
                currentFilter = savedInstanceState.getInt("currentFilter");
            }
        }

        // Inflate and find views
        View panelView = inflater.inflate(R.layout.f_messages, container, false);
        titleText = (TextView) panelView.findViewById(R.id.tvTitleMessages);
        emptyGroup = (Group) panelView.findViewById(R.id.grpEmptyMessages);
        messagesList = (RecyclerView) panelView.findViewById(R.id.recyclerMessages);

        // Adapter
        messagesList.setHasFixedSize(true);
        LogSession currentUser = SessionState.getInstance().getCurrentUser();
        messagesAdapter = new MessageGroupAdapter(currentUser);
        // The listener and the data observer are set before the adapter is attached to the list,
        // so both are in place before any data is delivered.
        messagesAdapter.listener = new VisualAnimationListener(this);
        messagesAdapter.registerAdapterDataObserver(new MessagesScrollToTopObserver(this));
        messagesList.setAdapter(messagesAdapter);

        // Layout manager
        layoutManager = new LinearLayoutManager(getContext());
        messagesList.setLayoutManager(layoutManager);
        messagesList.addItemDecoration(new DividerItemDecoration(requireContext(), layoutManager.getOrientation()));

        FloatingActionButton compose = (FloatingActionButton) panelView.findViewById(R.id.fabCompose);
        compose.setOnClickListener(new NavigationClickListener2(this, 6));
        refreshLayout = (SwipeRefreshLayout) panelView.findViewById(R.id.refreshMessages);
        refreshLayout.setOnRefreshListener(new MessagesRefreshListener(this));

        // Initialize views based on filter value; filter 1 shows the unread messages
        if (currentFilter != 1) {
            titleText.setText(R.string.lbl_messages_title);
        } else {
            titleText.setText(R.string.lbl_unread_messages_title);
        }

        // Subscribe to view-model group updates. This will trigger data load
        MessageListViewModel viewModel1 = viewModel;
        int filter = currentFilter;
        // messageGroups is null only for a fresh view model. After rotation the existing LiveData
        // is reused, and observe below redelivers its latest value without starting a new load.
        if (viewModel1.messageGroups == null) {
            viewModel1.messageGroups = new MutableLiveData<>();

            // Begin loading data
            viewModel1.loadGroups(filter);
            // loadGroups and a FilterTask both run with the filter captured at first creation. A
            // later change to currentFilter does not restart loading through this path.
            new MessageListViewModel.FilterTask(viewModel1, filter).execute();
        }

        // Update the adapter
        viewModel1.messageGroups.observe(getViewLifecycleOwner(), new MessagesListObserver(this));

        // Return the panel
        return panelView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the filter lets onCreateView restore the same filter after recreation, and with
        // it the same title.
        outState.putInt("currentFilter", currentFilter);
        super.onSaveInstanceState(outState);
    }
}
