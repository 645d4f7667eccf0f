package app.circularreveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.c_2;

public final class RevealAnimationListener extends AnimatorListenerAdapter {
    public final c_2 view;

    public RevealAnimationListener(c_2 view) {
        this.view = view;
    }

    /**
     * Builds the reveal cache when the animation starts and destroys it when the animation ends,
     * so the cache exists only while it runs.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        view.buildCircularRevealCache();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.destroyCircularRevealCache();
    }
}
