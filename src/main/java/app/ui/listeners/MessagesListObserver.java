/*
 * LiveData observer that pushes the message group list into the adapter and toggles between the
 * list and the empty-state view.
 */
package app.ui.listeners;

import android.view.View;

import androidx.lifecycle.Observer;

import com.milafen.kmb.fragments.MessagesFrag;

import java.util.List;

public final class MessagesListObserver implements Observer {
    public final Object frag;

    public MessagesListObserver(Object frag) {
        this.frag = frag;
    }

    @Override
    public void onChanged(Object o) {
        MessagesFrag fragment = (MessagesFrag) frag;
        List messages = (List) o;
        // The adapter gets the list first, null included, before visibility is decided.
        fragment.messagesAdapter.submitList(messages);
        if (messages == null || messages.size() <= 0) {
            // With a null or empty list the list is hidden; the empty-state group shows for every
            // currentFilter value except 1.
            if (fragment.currentFilter != 1) {
                fragment.emptyGroup.setVisibility(View.VISIBLE);
            } else {
                fragment.emptyGroup.setVisibility(View.GONE);
            }
            fragment.messagesList.setVisibility(View.GONE);
        } else {
            fragment.emptyGroup.setVisibility(View.GONE);
            fragment.messagesList.setVisibility(View.VISIBLE);
        }

        // always hide the loader at the conclusion of a refresh
        fragment.refreshLayout.setRefreshing(false);
    }
}
