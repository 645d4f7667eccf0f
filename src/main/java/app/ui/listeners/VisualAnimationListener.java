package app.ui.listeners;

import com.milafen.kmb.adapters.ItemAdapter;

public final class VisualAnimationListener implements ItemAdapter.ItemListener {
    public final Object target;

    public VisualAnimationListener(Object target) {
        this.target = target;
    }
}
