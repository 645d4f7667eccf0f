/*
 * Names seven packet kinds; their declaration order fixes each constant's ordinal.
 */
package oblanex.protocol;

public enum EobrPacketType {
    EobrStringPacket,
    EobrIntegerPacket,
    EobrShortPacket,
    EobrCustomParmPacket,
    EobrNullPacket,
    EobrClockPacket,
    EobrBytePacket
}
