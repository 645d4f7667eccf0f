/*
 * Lists the four Ixlanor characteristic UUIDs and turns UUIDs, bond states and GATT status codes
 * into readable text.
 */
package ixlanor.ble

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorService
import java.util.UUID

object IxlanorServiceUuids {
    val SERVICE_UUIDS = listOf(
        IxlanorService.LIVE_DATA_UUID,
        IxlanorService.DRIVER_ID_UUID,
        IxlanorService.UDR_UUID,
        IxlanorService.UDR_ACK_UUID
    )

    object UuidNames {
        // A known UUID gets its label after the UUID text, and any other UUID prints as its plain
        // string.
        fun describe(uuid: UUID): String = when (uuid) {
            IxlanorService.LIVE_DATA_UUID -> String.format("%s Live Data Characteristic", uuid.toString())
            IxlanorService.DRIVER_ID_UUID -> String.format("%s Readable/writable Driver ID Data Characteristic", uuid.toString())
            IxlanorService.UDR_UUID -> String.format("%s UDR Characteristic", uuid.toString())
            IxlanorService.UDR_ACK_UUID -> String.format("%s UDR ACK Characteristic", uuid.toString())
            else -> uuid.toString()
        }

        // Unlisted states fall back to their decimal text, so 13 gives "13".
        fun bondStateName(state: Int): String = when (state) {
            10 -> "BOND_NONE"
            11 -> "BOND_BONDING"
            12 -> "BOND_BONDED"
            Int.MIN_VALUE -> "ERROR"
            else -> state.toString()
        }

        // Only the listed codes get names, and any other status, such as 1, prints as its number.
        fun gattStatusName(status: Int): String = when (status) {
            0 -> "GATT_SUCCESS"
            2 -> "GATT_READ_NOT_PERMITTED"
            3 -> "GATT_WRITE_NOT_PERMITTED"
            5 -> "GATT_INSUFFICIENT_AUTHENTICATION"
            6 -> "GATT_REQUEST_NOT_SUPPORTED"
            7 -> "GATT_INVALID_OFFSET"
            8 -> "GATT_INSUFFICIENT_AUTHORIZATION"
            13 -> "GATT_INVALID_ATTRIBUTE_LENGTH"
            15 -> "GATT_INSUFFICIENT_ENCRYPTION"
            143 -> "GATT_CONNECTION_CONGESTED"
            257 -> "GATT_FAILURE"
            else -> status.toString()
        }
    }
}
