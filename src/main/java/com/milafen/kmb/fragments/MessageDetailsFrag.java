/*
 * Shows the messages of one group in a list and lets the user write a reply. The group id comes
 * from the arguments on first creation and from saved state after that, and is passed to
 * MessageViewModel. The view model is kept across configuration changes and holds the LiveData
 * that observer classes use to update this fragment's views. The reply area switches between
 * replyGroup and sendGroup: resetReply returns to the first, and onViewStateRestored moves to the
 * second when restored reply text exists.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmb.DispatchClickListener;
import com.milafen.kmb.MultiActionClickListener;
import com.milafen.kmb.ClickDispatcher;
import com.milafen.kmb.adapters.MobileMessageAdapter;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.logs.LogSession;
import app.state.SessionState;
import app.viewmodel.MessageViewModel;
import app.ui.listeners.FragmentCallbackHub;
import app.ui.listeners.MobileMessageMapper;
import app.ui.listeners.MessageDetailsSubmitObserver;
import app.ui.listeners.MessageDetailsSubjectObserver;
import app.ui.listeners.MessageDetailsFocusListener;

/**
 * Shows the details for a message group and allows for message replies.
 */
public class MessageDetailsFrag extends BaseFragment {

    public static final int DEFAULT_VALUE = 0;

    /*
     * Implemented by the parent activity; asks it to navigate back from the details.
     */
    public interface Host {
        void onBackRequested();
    }

    // Parent container
    public Host host;

    // View model
    public MessageViewModel viewModel;

    // Views
    public TextView subjectTitle;
    public RecyclerView messagesList;
    public LinearLayoutManager layoutManager;
    public MobileMessageAdapter detailsAdapter;
    public Button replyButton;
    public Button cancelButton;
    public Button sendButton;
    public Button replyCancelButton;
    public EditText replyBodyEdit;
    public Group replyGroup;
    public Group sendGroup;

    // Data
    public String groupId;


    /**
     * Clears the reply text, shows the reply group and hides the send group.
     */
    public void resetReply() {
        replyBodyEdit.setText("");
        replyBodyEdit.clearFocus();
        replyGroup.setVisibility(View.VISIBLE);
        // This is the reverse of the visibilities that onViewStateRestored sets when reply text
        // exists.
        sendGroup.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement Host; otherwise the cast throws ClassCastException during
        // attach.
        host = (Host) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is not used; the layout inflated below is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        // Get or attach the View Model
        viewModel = new ViewModelProvider(this).get(MessageViewModel.class);

        // Retrieve saved group id
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                groupId = arguments.getString("groupId", null);
            }
        } else {
            if (savedInstanceState.containsKey("groupId")) {
                groupId = savedInstanceState.getString("groupId");
            }
        }

        // Inflate and find views
        View panelView = inflater.inflate(R.layout.f_message_details, container, false);
        subjectTitle = (TextView) panelView.findViewById(R.id.tvTitleSubject);
        messagesList = (RecyclerView) panelView.findViewById(R.id.recyclerMessageDetails);
        replyButton = (Button) panelView.findViewById(R.id.btnReply);
        cancelButton = (Button) panelView.findViewById(R.id.btnCancel);
        sendButton = (Button) panelView.findViewById(R.id.btnSend);
        replyCancelButton = (Button) panelView.findViewById(R.id.btnReplyCancel);
        replyBodyEdit = (EditText) panelView.findViewById(R.id.txtReplyBody);
        replyGroup = (Group) panelView.findViewById(R.id.grpReply);
        sendGroup = (Group) panelView.findViewById(R.id.grpSend);


        replyBodyEdit.setOnFocusChangeListener(new MessageDetailsFocusListener(this));

        // Tint the reply icon white
        Drawable[] detailDrawables = replyButton.getCompoundDrawablesRelative();
        // Index 0 of the relative array is the start drawable, which is null when the button has
        // none.
        Drawable replyDrawable = detailDrawables[0];
        if (replyDrawable != null) {
            // mutate gives this button its own drawable state, so tinting does not change other
            // views that share the same drawable resource.
            replyDrawable.mutate();
            detailDrawables[0].setTint(Color.WHITE);
        }

        // Adapter
        LogSession currentUser = SessionState.getInstance().getCurrentUser();
        detailsAdapter = new MobileMessageAdapter(currentUser);

        // Layout manager
        layoutManager = new LinearLayoutManager(getContext());

        // Recycler view
        messagesList.setHasFixedSize(false);
        messagesList.setAdapter(detailsAdapter);
        messagesList.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical for a
        // LinearLayoutManager built from only a context.
        messagesList.addItemDecoration(new DividerItemDecoration(requireContext(), layoutManager.getOrientation()));

        // Hook up the listeners.
        cancelButton.setOnClickListener(new ViewClickHandler(this, 10));
        replyButton.setOnClickListener(new DispatchClickListener(this, 6));
        sendButton.setOnClickListener(new MultiActionClickListener(this, 8));
        replyCancelButton.setOnClickListener(new ClickDispatcher(this, 10));

        // The view model outlives the view, so unreadStatus is created and set to false only once.
        // After recreation the existing value is kept, and observing it delivers that value again.
        if (viewModel.unreadStatus == null) {
            viewModel.unreadStatus = new MutableLiveData<>();
            viewModel.unreadStatus.setValue(false);
        }
        // Observers are tied to the view lifecycle owner, so they stop when this view is destroyed
        // and are not kept across recreation.
        viewModel.unreadStatus.observe(getViewLifecycleOwner(), new MessageDetailsSubmitObserver(this));

        // Subscribe to the subject changes
        viewModel.loadMessages(groupId).observe(getViewLifecycleOwner(), new MessageDetailsSubjectObserver(this));

        // On first use, map the group's messages into a mediator that follows the loaded source
        final String fGroupId = groupId;
        // messageRows is built only on the first view creation for this view model. Later views
        // reuse the same mapped LiveData, so a changed groupId does not rebuild it here.
        if (viewModel.messageRows == null) {
            MutableLiveData source = viewModel.loadMessages(fGroupId);
            MobileMessageMapper mapper = new MobileMessageMapper();
            // Transformations.map applies the mapper on the main thread to each value the source
            // emits, and only while messageRows has an active observer.
            viewModel.messageRows = Transformations.map(source, mapper);
        }
        viewModel.messageRows.observe(getViewLifecycleOwner(), new FragmentCallbackHub(this));

        // Return the panel
        return panelView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // groupId is written even when it is null, so the key always exists on recreation and
        // getString then returns null.
        outState.putString("groupId", groupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // This runs after the views' own saved state, including the reply text, has been restored.
        // That lets hasReplyText see text typed before rotation, reopen the send area and put
        // focus back in the reply box.
        super.onViewStateRestored(savedInstanceState);

        // Reply panel management on rotation
        if (hasReplyText()) {
            replyGroup.setVisibility(View.GONE);
            sendGroup.setVisibility(View.VISIBLE);
            replyBodyEdit.setVisibility(View.VISIBLE);
            replyBodyEdit.requestFocus();
        }
    }

    /**
     * Indicates whether the reply has any text.
     */
    public boolean hasReplyText() {
        // The null check lets this be called before onCreateView has bound the views, in which
        // case it returns false.
        return replyBodyEdit != null && replyBodyEdit.getText().toString().length() > 0;

    }
}
