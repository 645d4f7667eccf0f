/*
 * Reads a one-byte reply value; a two-byte reply leaves value at 0.
 */
package eobr.packets

class BytePacket(response: ByteArray) : EobrPacket() {
    var value: Byte = 0

    init {
        code = response[0]
        status = response[1]
        if (response.size > 2) {
            value = response[2]
        }
    }
}
