/*
 * Runs the compose form for a mobile message. onAttach binds the host as ComposeMessageListener,
 * and onCreateView finds the recipient button and the subject and body fields, giving each a
 * listener that holds this fragment. The recipient is picked on another screen, and its result
 * comes back through onActivityResult. That method stores the user id in recipient, sets
 * recipientSelected and shows the person's name on the button. Sending and cancelling go through
 * click handlers that reach the host.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.milafen.kmb.ActionClickListener3;
import com.milafen.kmb.ViewClickDispatcher;
import com.milafen.kmb.ViewClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import app.ui.listeners.ComposeMessageBodyFocusListener;
import app.ui.listeners.ComposeMessageSubjectFocusListener;
import text.HostErrorText;

import java.util.ArrayList;

/**
 * A new mobile message: the recipient (picked on MobileMessageSelectRecipient, which answers
 * request code 1), a subject and a body. The host (ComposeMessageListener) stores and sends it.
 */
public class ComposeMessageFrag extends BaseFragment {

    /** What the compose screen asks of its host. */
    public interface ComposeMessageListener {
        void sendMessage(String to, String summary, String message);

        /** Leaves the compose screen for the message list. */
        void showDefaultList();

        void finishActivity(boolean result);

        ArrayList loadMessages();

        void onFilterSelected(int menuItemId);
    }

    /**
     * The request code that onActivityResult checks; after the superclass call, results for any
     * other code are ignored here.
     */
    public static final int REQUEST_RECIPIENT = 1;

    public ComposeMessageListener listener;
    /** The recipient's user id; "" until one is picked. */
    public String recipient = "";
    /**
     * Set only by a successful recipient result. Because recipient starts as an empty string, this
     * flag is what tells whether a pick happened.
     */
    public boolean recipientSelected;
    public Button recipientButton;
    public EditText subjectEdit;
    public EditText bodyEdit;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ComposeMessageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement ComposeMessageListener"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_composemessage, container, false);
        recipientButton = root.findViewById(R.id.btnRecipient);
        subjectEdit = root.findViewById(R.id.txtMessageSubject);
        bodyEdit = root.findViewById(R.id.txtMessageBody);
        subjectEdit.setOnFocusChangeListener(new ComposeMessageSubjectFocusListener(this));
        bodyEdit.setOnFocusChangeListener(new ComposeMessageBodyFocusListener(this));
        recipientButton.setOnClickListener(new ViewClickListener(this, 5));
        root.findViewById(R.id.btnSendMessage).setOnClickListener(new ActionClickListener3(this, 3));
        root.findViewById(R.id.btnCancel).setOnClickListener(new ViewClickDispatcher(this, 2));
        return root;
    }

    @Override
    public final void loadData() {
        // Nothing to load: the form starts empty.
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold. A cancelled pick, another request code or a null Intent
        // leaves recipient, the flag and the button text as they were.
        if (requestCode == REQUEST_RECIPIENT && resultCode == Activity.RESULT_OK && data != null) {
            recipient = data.getStringExtra("mobileMessageEncompassUserId");
            recipientSelected = true;
            // The button shows the first and last name joined by one space; for example, first
            // name F and last name L show as "F L".
            recipientButton.setText(data.getStringExtra("mobileMessageEncompassUserFirstName") + " "
                    + data.getStringExtra("mobileMessageEncompassUserLastName"));
        }
    }
}
