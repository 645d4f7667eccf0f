/*
 * Ties a circular reveal widget's drawing cache to one animator run: the cache is built when the
 * animation starts and destroyed when it ends, so it exists only while the animation runs.
 */
package app.circularreveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimationListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget view;

    public RevealAnimationListener(CircularRevealWidget view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.buildCircularRevealCache();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.destroyCircularRevealCache();
    }
}
