package eobr.packets

class StringPacket(response: ByteArray) : EobrPacket() {
    var value = ""

    init {
        code = response[0]
        status = response[1]
        // The second byte counts the ASCII characters that follow; NUL padding is dropped.
        val length = Math.min(status.toInt() and 0xFF, response.size - 2)
        if (length > 0) {
            value = String(response, 2, length, Charsets.US_ASCII).replace("\u0000", "").trim()
        }
    }
}
