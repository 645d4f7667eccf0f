package solretix;

import java.util.Date;

/** Per-day flags the US trackers keep to decide short-haul eligibility and weekly resets. */
public final class DayRecord {
    /** The log is an exempt log (short-haul exemption). */
    public boolean exempt;
    public boolean returnedToLocation;
    /** The 16-hour short-haul exception was used on this day. */
    public boolean shortHaulUsed;
    public boolean nonCdlShortHaul;
    /** The day has driving (or a malfunction that stands for it). */
    public boolean drivingOrMalfunction;
    public boolean weeklyResetUsed;
    /** The driver overrode the weekly reset of this day, so it is not taken yet. */
    public boolean weeklyResetPending;
    public Date weeklyResetStart;
    /** The oil field restart was completed on this day. */
    public boolean isReset;
}
