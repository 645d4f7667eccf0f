/*
 * Turns a device response into a status for a command: 0 when the response's leading code byte
 * echoes commandId, and otherwise an error code taken from that byte's high bits. The packet type
 * decides which packet class parses the bytes. String replies with a zero status stop early with
 * 4. Null packets are checked against a list of commands and, on a match, take their status from
 * byte 2.
 */
package oblanex.protocol

import eobr.packets.BytePacket
import eobr.packets.ClockPacket
import eobr.packets.CustomParamPacket
import eobr.packets.EobrPacket
import eobr.packets.IntegerPacket
import eobr.packets.ShortPacket
import eobr.packets.StringPacket

object PacketResponseChecker {
    @JvmStatic
    fun validateResponse(commandId: Int, packetId: EobrPacketType, response: ByteArray): Int {
        var status = 0
        val packet: EobrPacket = when (packetId) {
            EobrPacketType.EobrStringPacket -> {
                val stringPacket = StringPacket(response)
                // A string reply whose status byte is 0 returns 4 at once and skips the
                // command-code check.
                if (stringPacket.status.toInt() and 0xFF == 0) return 4
                stringPacket
            }
            EobrPacketType.EobrIntegerPacket -> IntegerPacket(response)
            EobrPacketType.EobrShortPacket -> ShortPacket(response)
            EobrPacketType.EobrCustomParmPacket -> CustomParamPacket(response)
            EobrPacketType.EobrClockPacket -> ClockPacket(response)
            EobrPacketType.EobrBytePacket -> BytePacket(response)
            // Returns directly instead of falling through to the shared check below; a command
            // outside the list yields 255.
            EobrPacketType.EobrNullPacket -> {
                // only these commands are answered with a null packet
                if (!(commandId == 3 ||
                                commandId == 5 ||
                                commandId == 6 ||
                                commandId == 7 ||
                                commandId == 9 ||
                                commandId == 10 ||
                                commandId == 11 ||
                                commandId == 13 ||
                                commandId == 17 ||
                                commandId == 18 ||
                                commandId == 24 ||
                                commandId == 27 ||
                                commandId == 33 ||
                                commandId == 40 ||
                                commandId == 56 ||
                                commandId == 64 ||
                                commandId == 66
                        )
                ) return 255
                // Byte 0 is taken as the echoed command code, so an empty response throws here.
                val commandByte = response[0].toInt()
                if (commandByte and 0xFF != commandId) {
                    // With bit 7 set, a match in the low seven bits gives 200 and a mismatch gives
                    // 100; bit 6 alone gives 10; neither bit gives 100. For example, with
                    // commandId 5, the byte 0x85 gives 200 and 0x45 gives 10.
                    status = if (commandByte and 0x80 > 0) {
                        if (commandByte and 0x7F != commandId) {
                            100
                        } else {
                            200
                        }
                    } else if (commandByte and 0x40 > 0) {
                        10
                    } else {
                        100
                    }
                }
                if (status == 0) {
                    // On a matching code, the device's status byte at index 2 becomes the result.
                    // It is read as signed, so 0xFF gives -1.
                    status = response[2].toInt()
                }
                return status
            }
        }
        // Uses the same classification as the null-packet branch, but a matching code returns 0,
        // and no packet field other than code is consulted.
        val code = packet.code.toInt()
        if (code and 0xFF != commandId) {
            status = if (code and 0x80 > 0) {
                if (code and 0x7F != commandId) {
                    100
                } else {
                    200
                }
            } else if (code and 0x40 > 0) {
                10
            } else {
                100
            }
        }
        return status
    }
}
