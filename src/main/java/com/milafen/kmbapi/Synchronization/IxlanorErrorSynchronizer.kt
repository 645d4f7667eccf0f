/*
 * Submits device error data through ErrorEventManager at a sync interval of 600 seconds, but only
 * when EobrReader reports both online state and device shutdown.
 */
package com.milafen.kmbapi.Synchronization

import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.ErrorEventManager
import app.eld.EobrReader
import org.joda.time.DateTime

class IxlanorErrorSynchronizer: AbstractBaseSynchronizer() {
    init {
        syncIntervalSeconds = 600
    }

    override fun runSync(currentTime: DateTime) {
        // The sync time is recorded before the state check, so a run that submits nothing still
        // counts as a sync.
        lastSyncTime = currentTime
        val eobrReader = EobrReader.getInstance()
        if (eobrReader.isOnlineState() && eobrReader.isDeviceShutdown()) {
            val errorData = ErrorEventManager()
            // A null serial number is sent as an empty string.
            val deviceId = EobrReader.getInstance().getDeviceSerialNumber() ?: ""
            errorData.submitErrorData(deviceId)
        }
    }
}
