/*
 * Shows message groups in a RecyclerView, one row per group, with subject, count, originator,
 * reply and unread markers, and the received date and time. As a ListAdapter, it takes new lists
 * through submitList and uses the diff callback to decide which rows to move or rebind. Dates are
 * shifted into the time zone of the session's rule set, which is fixed at construction. A tap on a
 * row resolves the group at the holder's current position and passes the group id of its first
 * message to the listener, if one is set.
 */
package com.milafen.kmb.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.logs.LogSession;

import com.milafen.kmbapi.proxydata.MobileMessage;
import com.milafen.kmbui.R;

import app.rules.EventOrigin;
import model.MessageGroup;
import org.joda.time.DateTime;

import org.joda.time.DateTimeZone;

public final class MessageGroupAdapter extends ListAdapter<MessageGroup, MessageGroupAdapter.MessageViewHolder> {

    /**
     * Two groups count as the same item only when both their message count and date match, so a
     * group that gains a message is treated as a new item rather than an update of the old one.
     */
    public static final DiffUtil.ItemCallback<MessageGroup> MESSAGE_DIFF_CALLBACK = new DiffUtil.ItemCallback<MessageGroup>() {
        @Override
        public boolean areItemsTheSame(@NonNull MessageGroup oldMessage, @NonNull MessageGroup newMessage) {
            return oldMessage.getMessageCount() == newMessage.getMessageCount() && oldMessage.getDate().compareTo(newMessage.getDate()) == 0;

        }

        @Override
        public boolean areContentsTheSame(@NonNull MessageGroup oldMessage, @NonNull MessageGroup newMessage) {
            // Content comparison rests on MessageGroup.equals; when it returns false the row is
            // rebound.
            return oldMessage.equals(newMessage);
        }
    };

    /**
     * Read at click time rather than captured when holders are built, so it can be set or replaced
     * at any point.
     */
    public MessageSelectionListener listener;

    public final DateTimeZone timeZone;

    public MessageGroupAdapter(LogSession session) {
        super(MESSAGE_DIFF_CALLBACK);
        // The rule set's java.util.TimeZone is converted to a Joda zone once, and that zone is
        // used for every row this adapter binds.
        this.timeZone = DateTimeZone.forTimeZone(session.ruleSet.getTimeZone());
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.mobile_message_list_item, parent, false);

        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder viewHolder, int i) {

        MessageGroup messageGroup = getItem(i);

        String subjectText = null;

        MobileMessage firstMessage = messageGroup.getFirstMessage();
        if (firstMessage != null) {
            subjectText = firstMessage.getSubject();
        }

        String countText = String.format(" (%s)", messageGroup.getMessageCount());

        // Defaults to an original message, so a group with no latest message shows no reply icon.
        EventOrigin messageSourceEnum = EventOrigin.MobileOriginal;

        MobileMessage lastMessage = messageGroup.getLatestMessage();
        if (lastMessage != null) {
            messageSourceEnum = lastMessage.getMessageSourceEnum();
        }

        if (messageSourceEnum == EventOrigin.MobileReply) {
            viewHolder.replyIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.replyIcon.setVisibility(View.INVISIBLE);
        }

        // One unread message anywhere in the group is enough to mark the whole row as new.
        boolean hasUnreadMessage = false;
        for (MobileMessage message : messageGroup.messages) {
            if (!message.isRead()) {
                hasUnreadMessage = true;
                break;
            }
        }

        if (hasUnreadMessage) {
            viewHolder.newMessageIcon.setVisibility(View.VISIBLE);
            // The style is derived from the view's current typeface, and holders are reused, so
            // each bind sets bold or normal explicitly on both paths.
            viewHolder.subjectText.setTypeface(Typeface.create(viewHolder.subjectText.getTypeface(), Typeface.BOLD));
            viewHolder.countText.setTypeface(Typeface.create(viewHolder.countText.getTypeface(), Typeface.BOLD));
        } else {
            viewHolder.newMessageIcon.setVisibility(View.INVISIBLE);
            viewHolder.subjectText.setTypeface(Typeface.create(viewHolder.subjectText.getTypeface(), Typeface.NORMAL));
            viewHolder.countText.setTypeface(Typeface.create(viewHolder.countText.getTypeface(), Typeface.NORMAL));
        }

        viewHolder.subjectText.setText(subjectText);

        // A single-message group hides the count; a group of 3 shows " (3)" after the subject.
        if (messageGroup.getMessageCount() > 1) {
            viewHolder.countText.setText(countText);
            viewHolder.countText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.countText.setVisibility(View.INVISIBLE);
        }

        String originatorText = String.format("%s", messageGroup.getOriginator());
        viewHolder.originatorText.setText(originatorText);

        // The group's date is shown in the rule set's zone, as a short numeric date and a 12-hour
        // time with an AM/PM marker.
        DateTime receivedDate = messageGroup.getDate().withZone(viewHolder.getOuter().timeZone);

        String receivedDateText = receivedDate.toString("M/d/yy");
        viewHolder.receivedDateText.setText(receivedDateText);

        String receivedTimeText = receivedDate.toString("h:mm a");
        viewHolder.receivedTimeText.setText(receivedTimeText);
    }

    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView subjectText;
        public final TextView countText;
        public final ImageView replyIcon;
        public final ImageView newMessageIcon;
        public final TextView originatorText;
        public final TextView receivedDateText;
        public final TextView receivedTimeText;

        public static final int DEFAULT_CODE = 0;

        public MessageViewHolder(final View view) {
            super(view);
            replyIcon = view.findViewById(R.id.imgReplyIcon);
            newMessageIcon = view.findViewById(R.id.imgNewMessageIcon);
            subjectText = view.findViewById(R.id.tvSubject);
            countText = view.findViewById(R.id.tvCount);
            originatorText = view.findViewById(R.id.tvOriginator);
            receivedDateText = view.findViewById(R.id.tvReceivedDate);
            receivedTimeText = view.findViewById(R.id.tvReceivedTime);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageSelectionListener listener = getOuter().listener;
                    if (listener != null) {
                        // Position of this holder within its binding adapter, or NO_POSITION
                        int adapterPosition = getBindingAdapterPosition();
                        // A holder that is being removed or is not yet laid out has no position,
                        // so the tap is ignored.
                        if (adapterPosition == RecyclerView.NO_POSITION)
                            return;
                        MobileMessage message = getOuter().getItem(adapterPosition).getFirstMessage();
                        // Stays null when the group has no first message, and the listener is
                        // still called, with null.
                        String groupId = null;
                        if (message != null)
                            groupId = message.getGroupId();

                        listener.onMessageSelected(groupId);
                    }

                }
            });
        }

        /**
         * Gives the click handler access to the enclosing adapter's listener and items.
         */
        private MessageGroupAdapter getOuter() {
            return MessageGroupAdapter.this;
        }
    }
    public interface MessageSelectionListener {
        void onMessageSelected(String id);
    }
}
