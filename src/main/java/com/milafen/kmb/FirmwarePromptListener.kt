package com.milafen.kmb

import android.content.DialogInterface
import android.content.Intent

/**
 * "Yes" on the firmware upgrade prompt of the USB discovery screen: opens the ELD configuration
 * screen, which runs the firmware upgrade.
 */
class FirmwarePromptListener(private val activity: DeviceDiscoveryUSB) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startActivity(Intent(activity, EldConfig::class.java))
    }
}
