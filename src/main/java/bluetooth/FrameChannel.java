/*
 * Declares the frame-level transport: sending rule, log-entry and bulk packets, and receiving one
 * raw reply frame as bytes.
 */
package bluetooth;

import eobr.packets.BaseRule;
import eobr.packets.HttpClientHelper;
import eobr.packets.LogEntryRequest;
import eobr.packets.ShiftRecord;

public interface FrameChannel {
    boolean sendFrame(BaseRule rule);

    byte[] receiveFrame();

    boolean sendPacket(LogEntryRequest request);

    boolean sendBulkData(HttpClientHelper helper);

    boolean sendIndexedBulkData(ShiftRecord record, int index);
}
