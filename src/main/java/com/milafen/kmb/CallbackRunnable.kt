package com.milafen.kmb

import android.content.Intent
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorService

// kind selects which deferred action this runnable performs
class CallbackRunnable(
        private val target: Any,
        private val extra: Cloneable,
        private val kind: Int
) : Runnable {

    override fun run() {
        // Kind 0 expects a Login.LoginTimerTask and an Intent. Any other kind expects a
        // IxlanorService and a ByteArray ack.
        when (kind) {
            0 -> {
                val activity = target as Login.LoginTimerTask
                val extraIntent = extra as Intent
                val outer = activity.outer
                // Nothing happens once the login activity is inactive. The timer, dialog and state
                // are cleared before it finishes and the intent starts.
                if (outer.isActivityActive()) {
                    outer.timer?.cancel()
                    outer.stateHolder.isRunning = false
                    outer.dialog.dismiss()
                    outer.finish()
                    outer.startActivity(extraIntent)
                }
            }
            else -> {
                val service = target as IxlanorService
                val ack = extra as ByteArray
                service.writeToCharacteristic(service.ackCharacteristic, ack)
            }
        }
    }

}
