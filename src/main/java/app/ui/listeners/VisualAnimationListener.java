package app.ui.listeners;

import android.animation.Animator;

import com.milafen.kmb.adapters.ItemAdapter;

import sdk.pendo.io.actions.VisualAnimationManager;

/**
 * a and accept cast target to different types, so an instance serves only the role matching
 * target's real type.
 */
public final class VisualAnimationListener implements ItemAdapter.ItemListener, sdk.pendo.io.h7.c_2.c_3, sdk.pendo.io.j5.e_2 {
    public final Object target;

    public VisualAnimationListener(Object target) {
        this.target = target;
    }

    @Override
    public void a(Animator animator) {
        VisualAnimationManager.d((VisualAnimationManager) target, animator);
    }

    @Override
    public void accept(Object o) {
        sdk.pendo.io.j8.a_2.h_2.a((sdk.pendo.io.j8.a_2.h_2) target, (String) o);
    }
}
