/*
 * Reads code and status from bytes 0 and 1 and, when at least six bytes arrive, a little-endian
 * int from bytes 2 to 5.
 */
package eobr.packets

import java.nio.ByteBuffer
import java.nio.ByteOrder

class IntegerPacket(response: ByteArray) : EobrPacket() {
    var value = 0

    init {
        code = response[0]
        status = response[1]
        if (response.size >= 6) {
            value = ByteBuffer
                .wrap(response, 2, 4)
                .apply { order(ByteOrder.LITTLE_ENDIAN) }
                .int
        }
    }
}
