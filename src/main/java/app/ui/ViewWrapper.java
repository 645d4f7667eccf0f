/*
 * Pairs a View with a selected flag and a count; the constructor's argument must be a View.
 */
package app.ui;

import android.view.View;

public final class ViewWrapper {

    public final View view;
    public boolean selected;
    public int count;

    public ViewWrapper(Object viewContainer) {
        this.selected = false;
        this.count = 0;
        this.view = (View) viewContainer;
    }
}
