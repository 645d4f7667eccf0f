/*
 * Mutable segment that RuleSet keeps on its stack: start, duration and counters it adds later time
 * to while pairing split breaks.
 */
package solretix;

import java.util.Date;

public final class RuleEntry implements Cloneable {
    public RuleSet rule; // Rule set this entry belongs to
    public Date startTime;
    public long statusTime;
    public long drivingElapsed;
    public long offDutyTime;
    public long duration;
    public boolean isRestBreak;
    public boolean isPersonal;
    public boolean isDriving;

    /**
     * offDutyTime and the flags keep the defaults 0 and false; RuleSet sets startTime before
     * pushing.
     */
    public RuleEntry(RuleSet rule) {
        this.rule = rule;
        this.statusTime = 0;
        this.drivingElapsed = 0;
        this.duration = 0;
        this.startTime = null;
    }
}
