/*
 * Decides its check by calling the frame channel with the stored shift record each time it is
 * asked, and returns the channel's result unchanged. Both references are fixed at construction.
 */
package checks;

import bluetooth.FrameChannel;
import eobr.packets.ShiftRecord;

public final class ThresholdCondition implements Condition {
  public final FrameChannel rules;
  public final ShiftRecord state;

  public ThresholdCondition(ShiftRecord state, FrameChannel rules) {
    this.state = state;
    this.rules = rules;
  }

  @Override
  public final boolean isSatisfied() {
    return rules.sendIndexedBulkData(state, state.length + 4);
  }

}
