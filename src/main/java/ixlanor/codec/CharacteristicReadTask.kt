/*
 * Starts a read of one GATT characteristic when run, using the service's current `BluetoothGatt`.
 * A successful start is only logged, and the value arrives later through Android's asynchronous
 * GATT callback. If the read cannot be started, the failure is logged and
 * `queueManager.retryOrDisconnect()` is called. If no GATT connection exists, the task logs the
 * error and ends without retrying.
 */
package ixlanor.codec

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.milafen.kmbapi.controller.utility.ErrorLogger
import com.milafen.kmbapi.eldCommunication.ixlanor.CommandQueueManager
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorService
import ixlanor.ble.IxlanorServiceUuids

class CharacteristicReadTask(
    private val service: IxlanorService,
    private val characteristic: BluetoothGattCharacteristic,
    private val queueManager: CommandQueueManager
) : Runnable {
    override fun run() {
        // The GATT reference is read once into a local, so the null check and the read use the
        // same object.
        val gatt = service.bluetoothGatt
        if (gatt != null) {
            // Initiate read operation
            val readInitiated = gatt.readCharacteristic(characteristic)
            // True only means the request was accepted; it says nothing about the characteristic's
            // value.
            if (readInitiated) {
                Log.d("IxlanorService", "handleCharacteristicRead() objectId: ${System.identityHashCode(service)} Read operation initiated for ${IxlanorServiceUuids.UuidNames.describe(characteristic.uuid)}")
            } else {
                Log.d(
                    "IxlanorService",
                    "handleCharacteristicRead() Reading operation failed for ${
                        IxlanorServiceUuids.UuidNames.describe(
                            characteristic.uuid
                        )
                    }"
                )
                ErrorLogger.log("handleCharacteristicRead() Reading operation failed for ${IxlanorServiceUuids.UuidNames.describe(
                    characteristic.uuid)}", false)
                // Only a rejected read request triggers a retry or disconnect; the null-GATT
                // branch below does not.
                queueManager.retryOrDisconnect()
            }
        } else {
            Log.d("IxlanorService", "handleCharacteristicRead() BluetoothGatt is not initialized")
            ErrorLogger.log("handleCharacteristicRead() BluetoothGatt is not initialized", false)
        }
    }
}
