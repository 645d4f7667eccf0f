/*
 * On a pull-to-refresh, runs a new FilterTask for the fragment's view model with the filter
 * currently chosen in the fragment.
 */
package app.ui.listeners;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.milafen.kmb.fragments.MessagesFrag;
import app.viewmodel.MessageListViewModel;

// Shared listener: the target is a MessagesFrag for refreshes and an Activity for the predicate
public final class MessagesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Object target;

    public MessagesRefreshListener(Object target) {
        this.target = target;
    }

    @Override
    public void onRefresh() {
        // The target must be a MessagesFrag here, or the cast throws ClassCastException.
        final MessagesFrag frag = (MessagesFrag) this.target;
        final MessageListViewModel viewModel = frag.viewModel;
        final int filter = frag.currentFilter;

        // A fresh task is built for each refresh and started with an empty argument array.
        new MessageListViewModel.FilterTask(viewModel, filter).execute(new Void[0]);
    }

}
