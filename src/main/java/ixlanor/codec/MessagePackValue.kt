package ixlanor.codec

/**
 * A decoded MessagePack value; MsgPack.MsgPackScanner builds these. Unsigned integers keep their
 * unsigned Kotlin type, so 0xFF read as a uint 8 is 255.
 */
open class MessagePackValue<T>(val value: T)

class NilValue : MessagePackValue<Unit?>(null)

class BoolValue(value: Boolean) : MessagePackValue<Boolean>(value)

/**
 * A fixint or int 8: the code byte (or payload byte) read as a signed value.
 */
class FixIntValue(code: Byte, val type: MsgPackType) : MessagePackValue<Int>(code.toInt())

class UInt8Value(raw: Byte) : MessagePackValue<UByte>(raw.toUByte())

class UInt16Value(raw: Short) : MessagePackValue<UShort>(raw.toUShort())

class UInt32Value(raw: Int) : MessagePackValue<UInt>(raw.toUInt())

class UInt64Value(raw: Long) : MessagePackValue<ULong>(raw.toULong())

class Int16Value(value: Short) : MessagePackValue<Short>(value)

class Int32Value(value: Int) : MessagePackValue<Int>(value)

class Int64Value(value: Long) : MessagePackValue<Long>(value)

class Float32Value(value: Float) : MessagePackValue<Float>(value)

class Float64Value(value: Double) : MessagePackValue<Double>(value)

class MpString(value: String, val type: MsgPackType) : MessagePackValue<String>(value)

class ArrayValue(value: Array<MessagePackValue<*>>, val type: MsgPackType) : MessagePackValue<Array<MessagePackValue<*>>>(value)

class MapValue(value: HashMap<String, MessagePackValue<*>>, val type: MsgPackType) : MessagePackValue<HashMap<String, MessagePackValue<*>>>(value)

/**
 * MessagePack format families by their first byte, inclusive ranges (first..last).
 */
enum class MsgPackType(first: Int, last: Int) {
    POS_FIXINT(0x00, 0x7f),
    FIXMAP(0x80, 0x8f),
    FIXARRAY(0x90, 0x9f),
    FIXSTR(0xa0, 0xbf),
    NIL(0xc0, 0xc0),
    NEVER_USED(0xc1, 0xc1),
    FALSE(0xc2, 0xc2),
    TRUE(0xc3, 0xc3),
    BIN_8(0xc4, 0xc4),
    BIN_16(0xc5, 0xc5),
    BIN_32(0xc6, 0xc6),
    EXT_8(0xc7, 0xc7),
    EXT_16(0xc8, 0xc8),
    EXT_32(0xc9, 0xc9),
    FLOAT_32(0xca, 0xca),
    FLOAT_64(0xcb, 0xcb),
    UINT_8(0xcc, 0xcc),
    UINT_16(0xcd, 0xcd),
    UINT_32(0xce, 0xce),
    UINT_64(0xcf, 0xcf),
    INT_8(0xd0, 0xd0),
    INT_16(0xd1, 0xd1),
    INT_32(0xd2, 0xd2),
    INT_64(0xd3, 0xd3),
    FIXEXT(0xd4, 0xd8),
    STR_8(0xd9, 0xd9),
    STR_16(0xda, 0xda),
    STR_32(0xdb, 0xdb),
    ARRAY_16(0xdc, 0xdc),
    ARRAY_32(0xdd, 0xdd),
    MAP_16(0xde, 0xde),
    MAP_32(0xdf, 0xdf),
    NEG_FIXINT(0xe0, 0xff);

    val first: Byte = first.toByte()
    val last: Byte = last.toByte()
}
