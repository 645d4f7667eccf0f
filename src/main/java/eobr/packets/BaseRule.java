package eobr.packets;

/**
 * A Gen II command frame: the command byte and its payload, sent as [command][len][payload].
 */
public class BaseRule {
    public final int command;
    public final byte[] data;

    public BaseRule(int command, byte[] data) {
        this.command = command;
        this.data = data != null ? data : new byte[0];
    }
}
