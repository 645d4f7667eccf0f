/*
 * Base cursor adapter that keeps one layout id for both normal and drop-down rows, plus a
 * LayoutInflater.
 */
package app.suggest;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class ResourceCursorAdapter extends CursorAdapter {
    public final int dropDownLayout;
    public final LayoutInflater inflater;
    public final int layout;

    @Deprecated
    public ResourceCursorAdapter(Context context, int i) {
        super(context, null);
        this.layout = i;
        this.dropDownLayout = i;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }
}
