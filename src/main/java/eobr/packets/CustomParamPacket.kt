/*
 * Reads code and status from bytes 0 and 1, an id from byte 2 and, when at least seven bytes
 * arrive, a little-endian int from bytes 3 to 6.
 */
package eobr.packets

import java.nio.ByteBuffer
import java.nio.ByteOrder

class CustomParamPacket(response: ByteArray) : EobrPacket() {
    var id: Byte = 0
    var value = 0

    init {
        code = response[0]
        status = response[1]
        if (response.size > 2) {
            id = response[2]
            if (response.size > 6) {
                value = ByteBuffer
                    .wrap(response, 3, 4)
                    .apply { order(ByteOrder.LITTLE_ENDIAN) }
                    .int
            }
        }
    }
}
