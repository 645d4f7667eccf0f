package com.milafen.kmb

import android.content.DialogInterface

/**
 * "Yes" on the prompt DeviceDiscovery shows when a USB tethered ELD is attached: discovery moves to
 * the USB screen, which returns here when it was opened from this redirect.
 */
class TetheredDevicePromptListener(private val activity: DeviceDiscovery) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = android.content.Intent(activity, DeviceDiscoveryUSB::class.java)
        if (activity.viewModel.isSelected) {
            intent.putExtra(activity.getString(com.milafen.kmbui.R.string.extra_isloginprocess), true)
        }
        activity.startActivity(intent)
    }
}
