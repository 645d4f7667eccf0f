/*
 * Runs one deferred action chosen by kind, casting target to the type that action needs. Kind 0
 * refreshes the ELD connection icon and label on a rods fragment when SessionState.isSameUser() is
 * false, kind 1 clears an annotation field, and kind 2 writes a message id to an IxlanorService's
 * driver id characteristic.
 */
package com.milafen.kmb

import com.milafen.kmb.fragments.AdditionalHoursEditFrag
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorService
import app.eld.EobrReader
import app.state.SessionState
import java.nio.ByteBuffer
import java.nio.ByteOrder

// kind selects which deferred action this runnable performs
class DispatchRunnable3(
        private val target: Any,
        private val kind: Int
) : Runnable {

    override fun run() {
        // Any kind other than 0, 1 or 2 does nothing, and a target of the wrong type throws
        // ClassCastException.
        when (kind) {
            0 -> {
                val noop = target as RodsEntryBase.NoopTripListener
                SessionState.getInstance()
                if (!SessionState.isSameUser()) {
                    val state = EobrReader.getInstance().connectionState
                    noop.activity.rodsFrag.updateEobrConnectionIcon(state)
                    noop.activity.rodsFrag.eobrConnectionLabel.text = noop.activity.getRodsController().getStatusMessage()
                }
            }
            1 -> {
                val activity = target as AdditionalHoursEditFrag
                activity.annotationEdit.setText("")
            }
            2 -> {
                val service = target as IxlanorService
                val driverId = service.driverIdCharacteristic
                // Writing 1 in little-endian order into 4 bytes gives 01 00 00 00, lowest byte
                // first.
                val messageIdArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(1).array()
                service.writeToCharacteristic(driverId, messageIdArray)
            }
        }
    }

}
