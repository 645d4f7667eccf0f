/*
 * Handles a tap in the device list by moving the selection mark to the tapped row, recording the
 * position and DeviceSettings in the shared MessageThreadViewModel, and syncing the default toggle
 * and label. DeferredUiRunnable case 0 later reads the same stored position to restore the mark.
 */
package com.milafen.kmb;

import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmbui.R;

import bluetooth.DeviceSettings;
import app.viewmodel.MessageThreadViewModel;

public final class DeviceListItemClickListener implements AdapterView.OnItemClickListener {

    public final DeviceDiscovery discovery;

    public DeviceListItemClickListener(DeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hide the selection mark on every row, then show it on the clicked one
        for (int i = 0; i <= discovery.viewModel.threads.size(); i++) {
            View childAt = parent.getChildAt(i);
            if (childAt != null) {
                childAt.findViewById(R.id.chkVehicleSelected).setVisibility(View.GONE);
            }
        }
        if (view != null) {
            view.findViewById(R.id.chkVehicleSelected).setVisibility(View.VISIBLE);
        }
        MessageThreadViewModel viewModel = discovery.viewModel;
        viewModel.position = position;
        viewModel.sender = (DeviceSettings) discovery.viewBinding.itemList.getItemAtPosition(position);
        DeviceSettings owner = viewModel.owner;
        // The toggle is checked only when an owner exists and its address equals the selected
        // device's address; otherwise, the default label is cleared.
        if (owner != null && viewModel.sender.address.equals(owner.address)) {
            discovery.viewBinding.toggle.setChecked(true);
            discovery.updateDefaultSelection();
            discovery.setDefaultLabel(viewModel.sender.name);
        } else {
            discovery.viewBinding.toggle.setChecked(false);
            discovery.setDefaultLabel("");
        }
    }
}
