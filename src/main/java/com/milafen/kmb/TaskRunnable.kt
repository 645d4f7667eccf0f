package com.milafen.kmb

import android.content.ContextWrapper
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorService

// kind selects which deferred action this runnable performs
class TaskRunnable(
        private val context: ContextWrapper,
        private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val outer = context as RodsEntryBase
                // There are three outcomes. When driving is blocked, UiTask kind 2 is posted. An
                // active activity gets DeferredRodsTask kind 1. Otherwise only the unread flag is
                // set.
                val isRodsDrivingBlocked = RodsEntryBase.isRodsDrivingBlocked()
                val mainHandler = outer.mainHandler

                if (isRodsDrivingBlocked) {
                    mainHandler.post(UiTask(outer, 2))
                } else if (outer.isRunning()) {
                    mainHandler.post(DeferredRodsTask(outer, 1))
                } else {
                    // handled once the activity becomes active
                    RodsEntryBase.hasUnreadMessage = true
                }
            }
            1 -> {
                // Kind 1 expects a IxlanorService and reads its live record characteristic.
                val service = context as IxlanorService
                val characteristic = service.commandCharacteristic
                service.readCharacteristic2(characteristic)
            }
        }
    }

}
