package eobr.packets;

/**
 * A Gen II driver frame (driver id and log entries written to the device), sent as
 * [command][len][payload].
 */
public class LogEntryRequest extends BaseRule {
    public LogEntryRequest(int command, byte[] data) {
        super(command, data);
    }
}
