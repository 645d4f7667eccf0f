package eobr.packets

/**
 * Base of the Gen II reply packets. A reply frame is [code][len][payload]: code echoes the command
 * (with bit 0x80 or 0x40 set on a device error) and status holds the second byte.
 */
open class EobrPacket {
    var code: Byte = 0
    var status: Byte = 0
}
