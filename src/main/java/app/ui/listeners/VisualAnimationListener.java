package app.ui.listeners;

import com.milafen.kmb.adapters.MessageGroupAdapter;
import com.milafen.kmb.fragments.MessagesFrag;

public final class VisualAnimationListener implements MessageGroupAdapter.MessageSelectionListener {
    public final Object target;

    public VisualAnimationListener(Object target) {
        this.target = target;
    }

    /** A message group of the list was picked: the hosting screen opens it. */
    @Override
    public void onMessageSelected(String id) {
        ((MessagesFrag) this.target).host.onMessageOpened(id);
    }
}
