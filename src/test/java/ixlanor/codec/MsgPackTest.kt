/*
 * Decodes one hand-built MessagePack map with MsgPack.Unpacker and checks that each value keeps
 * the type it was encoded with. The unsigned values read back as their full positive numbers, and
 * the signed one stays negative.
 */
package ixlanor.codec

import org.junit.Assert.assertEquals
import org.junit.Test

class MsgPackTest {
    @Test
    fun liveDataMapDecodesUnsignedAndSignedFields() {
        // {"GS": uint8 200, "LT": int32 -450000000, "MI": [uint32 4000000000, fixint 7], "VN": "1A"}
        val bytes = ubyteArrayOf(
            0x84u,
            0xa2u, 0x47u, 0x53u, 0xccu, 0xc8u,
            0xa2u, 0x4cu, 0x54u, 0xd2u, 0xe5u, 0x2du, 0x8bu, 0x80u,
            0xa2u, 0x4du, 0x49u, 0x92u, 0xceu, 0xeeu, 0x6bu, 0x28u, 0x00u, 0x07u,
            0xa2u, 0x56u, 0x4eu, 0xa2u, 0x31u, 0x41u
        )
        val map = MsgPack.Unpacker(bytes).unpack() as MapValue
        assertEquals(200, (map.value["GS"] as UInt8Value).value.toInt())
        assertEquals(-450000000, (map.value["LT"] as Int32Value).value)
        val mi = (map.value["MI"] as ArrayValue).value
        // 4000000000 is above Int's range, so the unsigned value is compared as a Long.
        assertEquals(4000000000L, (mi[0] as UInt32Value).value.toLong())
        assertEquals(7, (mi[1] as FixIntValue).value)
        assertEquals("1A", (map.value["VN"] as MpString).value)
    }
}
