package app.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.milafen.kmb.fragments.MessagesFrag;

/**
 * Scrolls the messages list to the first position whenever items are inserted, whatever the range.
 */
public final class MessagesScrollToTopObserver extends RecyclerView.AdapterDataObserver {

    public final MessagesFrag fragment;

    public MessagesScrollToTopObserver(MessagesFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        fragment.messagesList.scrollToPosition(0);
    }
}
