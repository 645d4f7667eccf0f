/*
 * Acts at once as a swipe-to-refresh listener, a lifecycle Observer and a location listener over
 * one untyped target. On refresh it restarts the inspection load for the list fragment. On a
 * change it pushes the message list into the details screen and marks the group read. On a
 * location update it keeps the latest fix on the helper.
 */
package app.ui.listeners;

import android.location.Location;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.location.LocationSupport;
import logging.Logger;
import app.viewmodel.MessageViewModel;

import com.milafen.kmb.fragments.EDVIRInspectionListFrag;
import com.milafen.kmb.fragments.MessageDetailsFrag;
import com.milafen.kmb.share.ActualLocationHelper;

import java.util.List;


/**
 * Callbacks for several screens and helpers; each callback expects {@code target}
 * to be of the type it works on.
 */
public final class FragmentCallbackHub implements
        SwipeRefreshLayout.OnRefreshListener,
        Observer,
        LocationSupport.LocationListener
{
    public final Object target;

    public FragmentCallbackHub(Object target)
    {
        this.target = target;
    }

    @Override
    public void onRefresh()
    {
        EDVIRInspectionListFrag frag = (EDVIRInspectionListFrag) this.target;
        // A new task is built on each refresh with the fragment's own view model and run with an
        // empty argument array.
        new EDVIRInspectionListFrag.InspectionLoadTask(frag, frag.viewModel).execute(new String[0]);
    }

    @Override
    public void onChanged(Object extra)
    {
        MessageDetailsFrag frag = (MessageDetailsFrag) this.target;
        List list = (List) extra;
        if (list != null)
        {
            frag.detailsAdapter.submitList(list);
            // Scrolls to the last position of the list just submitted.
            frag.messagesList.scrollToPosition(list.size() - 1);
        }
        // Marking as read runs on every change, even when the list is null, with the fragment's
        // group id as the only argument.
        new MessageViewModel.MarkReadTask().execute(new String[]{frag.groupId});
    }

    @Override
    public void onLocation(final Location location)
    {
        ActualLocationHelper helper = (ActualLocationHelper) this.target;
        Logger.debug("GoogleLocationProvider", "onLocationUpdated");
        // Only the latest reference is kept, and each update replaces the one before.
        helper.lastLocation = location;
    }

}
