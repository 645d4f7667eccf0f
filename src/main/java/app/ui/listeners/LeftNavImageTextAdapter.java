/*
 * List adapter for the left navigation drawer that builds each row from a label and an icon at the
 * same position.
 */
package app.ui.listeners;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.milafen.kmbui.R;

public final class LeftNavImageTextAdapter extends ArrayAdapter<String> {
    public final Activity activity;
    public final String[] labels;
    public final Integer[] icons;

    public LeftNavImageTextAdapter(FragmentActivity activity, String[] labels, Integer[] icons) {
        // The layout passed to super is unused by this adapter's own rows, since getView inflates
        // them itself.
        super(activity, R.layout.leftnav_item_imageandtext, labels);
        this.activity = activity;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and convertView is never reused.
        View rowView = inflater.inflate(R.layout.leftnav_item_imageandtext, null, true);
        TextView txt = rowView.findViewById(R.id.text);
        ImageView img = rowView.findViewById(R.id.image);
        // labels and icons share the position index, so icons needs at least as many entries as
        // labels or this throws.
        txt.setText(labels[position]);
        // Each entry is a drawable resource id; it is unboxed here, so a null entry throws.
        img.setImageResource(icons[position]);
        return rowView ;
    }
}
