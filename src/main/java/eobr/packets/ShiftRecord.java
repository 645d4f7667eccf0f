package eobr.packets;

/**
 * A long Gen II frame whose payload may pass 255 bytes: [command][0xFF][len LE 2][payload], so the
 * frame is length + 4 bytes.
 */
public class ShiftRecord {
    public final int command;
    public final byte[] data;
    public final int length;

    public ShiftRecord(int command, byte[] data) {
        this.command = command;
        this.data = data;
        this.length = data.length;
    }
}
