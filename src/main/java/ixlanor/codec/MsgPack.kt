/*
 * Decodes MessagePack bytes into a tree of `MessagePackValue` objects. `Unpacker` converts its
 * unsigned bytes and hands them to a new `MsgPackScanner`. The scanner reads one code byte, picks
 * the `MsgPackType` whose range holds it, and reads any big-endian payload. Arrays and maps
 * recurse back into `parseValue`. One `position` cursor only moves forward and is shared by every
 * read helper and recursive call. Truncated input, oversized counts, non-string map keys and
 * unhandled codes all raise a plain `Exception`.
 */
package ixlanor.codec

class MsgPack {
    /**
     * Decodes one MessagePack value from the bytes.
     */
    class Unpacker(private val data: UByteArray) {
        /**
         * A fresh scanner starts at offset 0, and only the first value is decoded, so any trailing
         * bytes are ignored.
         */
        fun unpack(): MessagePackValue<*> = MsgPackScanner(data.toByteArray()).parseValue()
    }

    class MsgPackScanner (private val data: ByteArray ) {
        var position : Int = 0
        val limit : Int = data.size

        fun parseValue() : MessagePackValue<*> {
            // The code is a signed `Byte`, so 0xC0 holds -64. Masking with 0xff turns it back into
            // 192 for the range comparison.
            val code = readUByte()
            // Pick the type whose unsigned code range contains the code byte
            val type = MsgPackType.values().first {
                (code.toInt() and 0xff) >= (it.first.toInt() and 0xff) &&
                        (code.toInt() and 0xff) <= (it.last.toInt() and 0xff)
            }

            return when (type) {
                // For fixints the code byte is itself the value, so no payload bytes are read.
                MsgPackType.POS_FIXINT -> FixIntValue(code, type)
                MsgPackType.NEG_FIXINT -> FixIntValue(code, type)
                MsgPackType.NIL -> NilValue()
                MsgPackType.TRUE -> BoolValue(true)
                MsgPackType.FALSE -> BoolValue(false)
                MsgPackType.UINT_8 -> UInt8Value(readUByte())
                MsgPackType.UINT_16 -> UInt16Value(readUInt16())
                MsgPackType.UINT_32 -> UInt32Value(readUInt32())
                MsgPackType.UINT_64 -> UInt64Value(readUInt64())
                MsgPackType.INT_8 -> FixIntValue(readUByte(), type)
                // The signed types reuse the unsigned readers and pass on the raw big-endian bits.
                MsgPackType.INT_16 -> Int16Value(readUInt16())
                MsgPackType.INT_32 -> Int32Value(readUInt32())
                MsgPackType.INT_64 -> Int64Value(readUInt64())
                // The float's bits are read as a big-endian integer and reinterpreted, not
                // converted numerically.
                MsgPackType.FLOAT_32 -> Float32Value(Float.fromBits(readUInt32()))
                MsgPackType.FLOAT_64 -> Float64Value(Double.fromBits(readUInt64()))
                // The count is the code minus the range start. For example, 0x93 (-109) minus 0x90
                // (-112) gives 3 elements, which are parsed in index order.
                MsgPackType.FIXARRAY -> ArrayValue(Array(code - type.first) { parseValue() }, type)
                // The count is checked against the bytes still unread before the array is
                // allocated.
                MsgPackType.ARRAY_16 -> ArrayValue(Array(checkElementCount(readUInt16().toInt() and 0xffff)) { parseValue() }, type)
                // A 32-bit count above 0x7fffffff arrives as a negative Int. It becomes a huge
                // value as UInt, so the check rejects it.
                MsgPackType.ARRAY_32 -> ArrayValue(Array(checkElementCount(readUInt32())) { parseValue() }, type)
                MsgPackType.FIXMAP -> MapValue(parseMap(code - type.first), type)
                MsgPackType.MAP_16 -> MapValue(parseMap(checkElementCount(readUInt16().toInt() and 0xffff)), type)
                MsgPackType.MAP_32 -> MapValue(parseMap(checkElementCount(readUInt32())), type)
                MsgPackType.FIXSTR -> MpString(readString(code - type.first), type)
                MsgPackType.STR_8 -> MpString(readString(readUByte().toInt() and 0xff), type)
                MsgPackType.STR_16 -> MpString(readString(readUInt16().toInt() and 0xffff), type)
                MsgPackType.STR_32 -> MpString(readString(readUInt32()), type)
                else -> throw Exception("Unimplemented msgpack code: $type")
            }
        }

        /**
         * Each key must decode to an `MpString`. If a key repeats, the later value replaces the
         * earlier one in the `HashMap`.
         */
        fun parseMap(entryCount: Int) : HashMap<String, MessagePackValue<*>> {
            val map = HashMap<String, MessagePackValue<*>>()
            // The entry count is treated as unsigned
            for (i in 1u..entryCount.toUInt()) {
                val mapKey = parseValue()
                if (mapKey !is MpString)
                    throw Exception("Scanner.parseMap(): Map key must be a string.")
                val mapValue = parseValue()
                map[mapKey.value] = mapValue
            }
            return map
        }

        // Every element takes at least one byte, so a count larger than the remaining input cannot be valid
        private fun checkElementCount(count: Int): Int {
            // Example: with limit 10, position 8 and count 3, 3 > 2 throws.
            if (count.toUInt() > (limit - position).toUInt())
                throw Exception("Scanner.checkElementCount(): Element count exceeds input buffer.")
            return count
        }

        fun readString(length: Int) : String {
            if (position.toUInt() > (limit - length).toUInt())
                throw Exception("Scanner.readString(): Overran input buffer.")
            val bytes = data.copyOfRange(position, position + length)
            // The cursor moves past the string bytes, so the next read starts after them.
            position += length
            // Malformed UTF-8 sequences are replaced rather than rejected by this conversion.
            return bytes.toString(Charsets.UTF_8)
        }

        fun readUByte(): Byte {
            if (position >= limit) {
                throw Exception("Scanner.readUByte(): Overran input buffer.")
            }
            // This returns the raw signed byte despite its name. Callers mask it with 0xff where
            // they need the unsigned value.
            return data[position++]
        }

        fun readUInt16(): Short {
            // Two bytes must remain, which means position must not exceed limit - 2.
            if (position >= limit-1) {
                throw Exception("Scanner.readUShort(): Overran input buffer.")
            }
            // The high byte is read first. For example, 0x01 0x02 gives 258. Values of 0x8000 or
            // more wrap negative in `Short`, so callers mask with 0xffff.
            return ((data[position++].toInt() and 0xff) * 256 + (data[position++].toInt() and 0xff)).toShort()
        }

        fun readUInt32(): Int {
            if (position >= limit - 3) {
                throw Exception("Scanner.readUShort(): Overran input buffer.")
            }
            // The bytes are read big-endian and four must remain. For example, FF FF FF FF wraps
            // to -1 in `Int`.
            return (data[position++].toInt() and 0xff) * 0x1000000 +
                        (data[position++].toInt() and 0xff) * 0x10000 +
                        (data[position++].toInt() and 0xff) * 0x100 +
                        (data[position++].toInt() and 0xff)
        }

        fun readUInt64(): Long {
            // The high half is read first. Each half is masked to unsigned, and the Long product
            // wraps modulo 2^64, so the exact 64-bit pattern is kept.
            return (readUInt32().toLong() and 0xffffffffL) * 0x100000000L +
                    (readUInt32().toLong() and 0xffffffffL)
        }

    }
}
