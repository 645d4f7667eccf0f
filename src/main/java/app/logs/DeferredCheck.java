/*
 * Holds a request and a channel, and sends nothing until checked: each isSatisfied call casts both
 * fields back and returns the result of sendPacket.
 */
package app.logs;

import bluetooth.FrameChannel;
import checks.Condition;
import eobr.packets.LogEntryRequest;

public final class DeferredCheck implements Condition {
    public final Object request;
    public final Object validator;

    public DeferredCheck(Object req, FrameChannel aVal) {
        request = req;
        validator = aVal;
    }

    @Override
    public final boolean isSatisfied() {
        return ((FrameChannel) validator).sendPacket((LogEntryRequest) request);
    }
}
