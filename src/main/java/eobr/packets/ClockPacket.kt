package eobr.packets

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date

class ClockPacket(response: ByteArray) : EobrPacket() {
    /**
     * Device clock in UTC milliseconds; the wire holds unsigned seconds since 1970, little-endian.
     */
    var value = 0L

    val date: Date
        get() = Date(value)

    init {
        code = response[0]
        status = response[1]
        if (response.size > 5) {
            val seconds = ByteBuffer.wrap(response, 2, 4).order(ByteOrder.LITTLE_ENDIAN).int
            value = (seconds.toLong() and 0xFFFFFFFFL) * 1000L
        }
    }
}
