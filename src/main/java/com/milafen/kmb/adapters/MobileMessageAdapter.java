/*
 * Lists mobile messages, each wrapped in a MessageWrapper, in a RecyclerView. Each row names the
 * sender and recipient, putting the session's driver on the side opposite the other party, and
 * shows a one-line preview, the creation time and the full body. Tapping a row flips the wrapper's
 * isUnread flag and rebinds that row, which switches it between the compact and expanded layouts.
 * The diff callback matches rows by message id and treats a row as unchanged while its flag
 * agrees.
 */
package com.milafen.kmb.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import android.view.ViewGroup;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.MobileMessage;
import com.milafen.kmbui.R;

import app.rules.EventOrigin;
import app.logs.LogSession;
import app.viewmodel.MessageWrapper;

public final class MobileMessageAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {
    /**
     * Items are typed as Object but must all be MessageWrapper, or the casts here and in binding
     * fail.
     */
    public static final DiffUtil.ItemCallback<Object> diffCallback = new DiffUtil.ItemCallback<Object>() {
        @Override
        public final boolean areContentsTheSame(Object oldItem, Object newItem) {
            MessageWrapper messageWrapper = (MessageWrapper) oldItem;
            MessageWrapper messageWrapper2 = (MessageWrapper) newItem;
            // Only isUnread is compared, so a new list in which a message's text changed but its
            // flag did not leaves that row as it was.
            return messageWrapper.isUnread == messageWrapper2.isUnread;
        }

        @Override
        public final boolean areItemsTheSame(Object oldItem, Object newItem) {
            MessageWrapper messageWrapper = (MessageWrapper) oldItem;
            MessageWrapper messageWrapper2 = (MessageWrapper) newItem;
            // Row identity is the message id, and equals is called on the old item's id, so that
            // id must be non-null.
            return messageWrapper.message.getMobileMessageId().equals(messageWrapper2.message.getMobileMessageId());
        }
    };
    public final LogSession host;

    public final class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final int viewType = 0;
        public final TextView bodyPreview;
        public final TextView body;
        public final TextView createdText;
        public final Group expandedGroup;
        public final TextView recipientName;
        public final TextView senderName;

        public MessageViewHolder(View view) {
            super(view);
            this.senderName = (TextView) view.findViewById(R.id.tvSenderName);
            this.bodyPreview = (TextView) view.findViewById(R.id.tvBodyPreview);
            this.createdText = (TextView) view.findViewById(R.id.tvCreateDateTime);
            this.recipientName = (TextView) view.findViewById(R.id.tvRecipientName);
            this.body = (TextView) view.findViewById(R.id.tvBody);
            this.expandedGroup = (Group) view.findViewById(R.id.grpExpanded);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // NO_POSITION means the holder is no longer bound to an adapter position, and in that
            // case the tap is dropped.
            int i = getBindingAdapterPosition();
            if (i == RecyclerView.NO_POSITION) {
                return;
            }
            MessageWrapper messageWrapper = (MessageWrapper) MobileMessageAdapter.this.getCurrentList().get(i);
            // The wrapper is changed in place rather than through a new submitted list, so
            // DiffUtil never sees the change. The explicit notify is what makes the row rebind.
            messageWrapper.isUnread = !messageWrapper.isUnread;
            MobileMessageAdapter.this.notifyItemRangeChanged(i, 1, null);
        }
    }

    public MobileMessageAdapter(LogSession logSession) {
        super(diffCallback);
        this.host = logSession;
    }

    /**
     * The view type is ignored: every row is a MessageViewHolder, inflated against the list
     * without being attached to it.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        return new MessageViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.mobile_message_detail_list_item, recyclerView, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        MessageWrapper messageWrapper = (MessageWrapper) getCurrentList().get(i);
        MobileMessage mobileMessage = messageWrapper.message;
        // Messages of mobile origin, original or reply, show the driver as sender; any other
        // origin shows the driver as recipient.
        if (mobileMessage.getMessageSourceEnum() == EventOrigin.MobileOriginal || mobileMessage.getMessageSourceEnum() == EventOrigin.MobileReply) {
            TextView textView = messageViewHolder.senderName;
            Object[] objArr = new Object[2];
            objArr[0] = this.host.driver.firstName;
            objArr[1] = this.host.driver.lastName;
            textView.setText(String.format("From: %s, %s", objArr));
            messageViewHolder.recipientName.setText(String.format("To: %s", mobileMessage.getRecipientDisplayName()));
        } else {
            messageViewHolder.senderName.setText(String.format("From: %s", mobileMessage.getSenderDisplayName()));
            TextView textView2 = messageViewHolder.recipientName;
            Object[] objArr2 = new Object[2];
            objArr2[0] = this.host.driver.firstName;
            objArr2[1] = this.host.driver.lastName;
            textView2.setText(String.format("To: %s, %s", objArr2));
        }
        // For the preview, each run of CR or LF characters becomes one space, then text longer
        // than 120 characters is cut to 120 and "..." is added. For example, 130 characters show
        // as 123, while exactly 120 stay unchanged.
        String replaceAll = mobileMessage.getBody().replaceAll("[\\r\\n]+", " ");
        if (replaceAll.length() > 120) {
            replaceAll = replaceAll.substring(0, 120) + "...";
        }
        messageViewHolder.bodyPreview.setText(replaceAll);
        messageViewHolder.createdText.setText(DateFormats.dateTimeFormat.format(mobileMessage.getCreateDateUtc().toDate()));
        // The full body keeps its line breaks, unlike the preview.
        messageViewHolder.body.setText(mobileMessage.getBody());
        // An unread row hides the preview and shows the expanded group with 17sp text.
        // A read row does the opposite with 14sp text. Both branches set all four properties,
        // because recycled holders keep whatever was set last.
        if (messageWrapper.isUnread) {
            messageViewHolder.bodyPreview.setVisibility(View.GONE);
            messageViewHolder.expandedGroup.setVisibility(View.VISIBLE);
            messageViewHolder.senderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            messageViewHolder.createdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        } else {
            messageViewHolder.bodyPreview.setVisibility(View.VISIBLE);
            messageViewHolder.expandedGroup.setVisibility(View.GONE);
            messageViewHolder.senderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            messageViewHolder.createdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        }
    }
}
