/*
 * Passes a long press on a network row to the fragment's wifiListener as a list position.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmb.fragments.WifiSettingsFrag;

public final class WifiSettingsItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final WifiSettingsFrag frag;

    public WifiSettingsItemLongClickListener(WifiSettingsFrag frag) {
        this.frag = frag;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        frag.wifiListener.onNetworkLongClicked(position);
        // Returning true consumes the long press, so no ordinary click follows.
        return true;
    }
}
