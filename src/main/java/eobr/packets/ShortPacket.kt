/*
 * Reads code and status from bytes 0 and 1 and, when at least four bytes arrive, a little-endian
 * short from bytes 2 and 3.
 */
package eobr.packets

import java.nio.ByteBuffer
import java.nio.ByteOrder

class ShortPacket(response: ByteArray) : EobrPacket() {
    var value: Short = 0

    init {
        code = response[0]
        status = response[1]
        if (response.size > 3) {
            value = ByteBuffer
                .wrap(response, 2, 2)
                .apply { order(ByteOrder.LITTLE_ENDIAN) }
                .short
        }
    }
}
