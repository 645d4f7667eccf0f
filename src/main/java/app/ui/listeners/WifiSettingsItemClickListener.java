/*
 * Passes a tap on a network row to the fragment's wifiListener as a list position; the row view
 * and id are not used.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmb.fragments.WifiSettingsFrag;

public final class WifiSettingsItemClickListener implements AdapterView.OnItemClickListener {
    public final WifiSettingsFrag frag;

    public WifiSettingsItemClickListener(WifiSettingsFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        frag.wifiListener.onNetworkClicked(position);
    }
}
