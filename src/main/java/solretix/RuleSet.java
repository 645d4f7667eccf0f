package solretix;

import com.milafen.kmbapi.controller.utility.DateFormats;

import java.util.Date;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Split-break limits in hours, compared through millisToHours, plus a stack of timed segments with
 * the newest on top.
 */
public final class RuleSet implements Cloneable {

    public double cycleLimit = 0;
    public double breakHours = 0;
    public double shortBreakLimit = 0;
    public double resetLimit = 0;
    public boolean splitEligible = false;
    public boolean allowsExtension = false;
    public boolean hasSleeper = false;
    public boolean isFlexible = false;
    public Stack<RuleEntry> entries;

    /**
     * The argument order differs from the field order: breakHours, shortBreakLimit, resetLimit,
     * then cycleLimit.
     */
    public RuleSet(double breakHours, double shortBreakLimit, double resetLimit, double cycleLimit,
            boolean splitEligible, boolean allowsExtension, boolean hasSleeper, boolean isFlexible) {
        this.breakHours = breakHours;
        this.shortBreakLimit = shortBreakLimit;
        this.resetLimit = resetLimit;
        this.cycleLimit = cycleLimit;
        this.splitEligible = splitEligible;
        this.allowsExtension = allowsExtension;
        this.hasSleeper = hasSleeper;
        this.isFlexible = isFlexible;
        this.entries = new Stack<>();
    }

    public static RuleSet createStandard() {
        return new RuleSet(2, 2, 8, 8, false, false, false, false);
    }

    public static RuleSet createShortHaul() {
        return new RuleSet(2, 2, 8, 10, true, false, true, true);
    }

    public static RuleSet createFor(boolean allowShortHaul) {
        if (allowShortHaul) {
            return new RuleSet(2, 7, 10, 10, true, true, true, false);
        } else {
            return new RuleSet(2, 8, 10, 10, true, true, false, false);
        }
    }

    /**
     * Records a non-sleeper segment without reset, the same as update(..., false, false).
     */
    public boolean advance(long millis, HoursOfServiceSummary sum) {
        return update(millis, sum, false, false);
    }

    /**
     * Records a segment and checks whether it completes a split break
     * @return whether the rule was met
     */
    public boolean update(long millis, HoursOfServiceSummary sum, boolean isSleeper, boolean resetEntries) {
        boolean complete = false;

        if (resetEntries) {
            // Append the segment, then check for a split merge
            this.appendEntry(sum.recentDutyTimestamp, millis, isSleeper, true);

            // appendEntry always leaves at least one entry, so the stack is non-empty when
            // tryMergeBreak peeks.
            if (this.entries.size() > 0) {
                complete = this.tryMergeBreak(sum);
            }
        } else {
            // Determine if the elapsed time of the current record meets our break time minimum requirements
            boolean updateSummary = this.recordSegment(sum.recentDutyTimestamp, millis, isSleeper);

            if (this.entries.size() > 0) {
                RuleEntry e = this.entries.peek();
                // A segment is a rest break only from shortBreakLimit up to, but not including,
                // resetLimit hours. With 2 and 8, a 3 h segment qualifies and an 8 h one does not.
                if (DateFormats.millisToHours(millis) >= this.shortBreakLimit && DateFormats.millisToHours(millis) < this.resetLimit) {
                    e.isRestBreak = true;
                }

                complete = this.matchBreak(millis, e, sum);
                // Once the top entry reaches breakHours, its counters restart from zero, after
                // matchBreak has read them.
                if (updateSummary) {
                    e.drivingElapsed = 0;
                    e.statusTime = 0;
                }
            }
        }

        return complete;
    }

    /**
     * Records a segment for this rule set, or adds the time to the existing entries
     * @return whether the rule was met
     */
    public boolean advanceRecord(long millis, HoursOfServiceSummary sum, boolean isSleeper) {
        boolean complete = false;

        // Sleeper time is appended as a non-driving entry and checked for a merge straight away.
        if (isSleeper) {
            this.appendEntry(sum.recentDutyTimestamp, millis, false, false);
            return this.tryMergeBreak(sum);
        } else if (this.allowsExtension) {
            // Determine if the elapsed time of the current record meets our break time minimum requirements
            boolean updateSummary = this.recordSegment(sum.recentDutyTimestamp, millis, false);

            if (this.entries.size() > 0) {
                RuleEntry e = this.entries.peek();
                complete = this.matchBreak(millis, e, sum);
                if (updateSummary) {
                    e.drivingElapsed = 0;
                    e.statusTime = 0;
                }
            }

        // Update all existing entries
        } else {
            if (this.entries != null && this.entries.size() > 0) {
                for (Enumeration<RuleEntry> e = this.entries.elements(); e.hasMoreElements(); ) {
                    RuleEntry r = e.nextElement();

                    // Each entry is judged by its own rule. A segment shorter than breakHours adds
                    // driving time only for split-eligible rules, and a longer one only for
                    // flexible rules below cycleLimit. Off-duty time is always added.
                    if ((DateFormats.millisToHours(millis) < r.rule.breakHours)) {
                        if (r.rule.splitEligible)
                            r.drivingElapsed += millis;
                    } else {
                        if (r.rule.isFlexible && (DateFormats.millisToHours(millis) < r.rule.cycleLimit))
                            r.drivingElapsed += millis;
                    }
                    r.offDutyTime += millis;
                }
            }
        }

        return complete;
    }

    /**
     * Update the rule entry or create a new one
     */
    public void appendEntry(Date timestamp, long millis, boolean isSleeper, boolean resetEntry) {
        boolean newEntry = this.entries.empty();
        if (!newEntry) {
            RuleEntry e = this.entries.peek();
            if (e != null) {
                // Already has first date, just update
                if (e.startTime.equals(timestamp)) {
                    // A matching start replaces the duration instead of adding to it, so
                    // re-reporting a growing segment does not double count.
                    e.duration = millis;
                    newEntry = false;
                } else {
                    // Contiguous means the top entry ends exactly at the new start. It is extended
                    // only when its isDriving matches resetEntry; for example, 1 h from t plus 2 h
                    // from t+1 h gives one 3 h entry.
                    Date endTime = new Date(e.startTime.getTime() + e.duration);
                    if (endTime.equals(timestamp)) {
                        if (e.isDriving == resetEntry) {
                            newEntry = false;
                            e.duration += millis;

                            // Determine if the status change makes this a short break
                            if (resetEntry && (DateFormats.millisToHours(e.duration) >= this.shortBreakLimit)) {
                                e.isRestBreak = true;
                            }
                        } else {
                            newEntry = true;
                        }
                    } else {
                        newEntry = true;
                    }
                } // startTimestamp.equals(timestamp)
            } else {
                newEntry = true;
            }
        }

        if (newEntry) {
            RuleEntry e = new RuleEntry(this);
            e.startTime = timestamp;
            e.duration = millis;
            e.isPersonal = isSleeper;
            e.isDriving = resetEntry;

            // Determine if the status change makes this a short break
            if (resetEntry && DateFormats.millisToHours(millis) >= this.shortBreakLimit) {
                e.isRestBreak = true;
            }

            this.entries.push(e);
        }
    }

    /**
     * Only entries with positive duration are counted, and the same time goes to both
     * drivingElapsed and offDutyTime.
     */
    public void addDrivingTime(long millis) {
        if (this.entries.size() > 0) {
            for (RuleEntry e : this.entries) {
                if (e.duration > 0) {
                    e.drivingElapsed += millis;
                    e.offDutyTime += millis;
                }
            }
        }
    }


    /**
     * Only statusTime changes, and zero-duration entries are skipped.
     */
    public void addOffDutyTime(long millis) {
        if (this.entries.size() > 0) {
            for (RuleEntry e : this.entries) {
                if (e.duration > 0) {
                    e.statusTime += millis;
                }
            }
        }
    }

    /**
     * Check if there is an active entry to record the rule, create it if not, append it if following the previous entry, or update the last entry
     * @return whether the summary needs to be updated
     */
    public boolean recordSegment(Date timestamp, long millis, boolean isSleeper) {
        boolean updateSummary = false;
        boolean newEntry = (this.entries.size() == 0);
        if (!newEntry) {
            RuleEntry e = this.entries.peek();
            // Already has first date, just update
            if (e.startTime.equals(timestamp)) {
                e.duration = millis;
                newEntry = false;
            } else {
                Date endTime = new Date(e.startTime.getTime() + e.duration);
                if (endTime.equals(timestamp)) {
                    newEntry = false;
                    e.duration += millis;
                } else {
                    newEntry = true;
                }
            }

            // Determine if the elapsed time meets our next minimum requirements
            updateSummary = !newEntry && (DateFormats.millisToHours(e.duration) >= this.breakHours);
        }

        if (newEntry) {
            RuleEntry e = new RuleEntry(this);
            e.startTime = timestamp;
            e.duration = millis;
            e.isPersonal = isSleeper;
            this.entries.push(e);
        }

        return updateSummary;
    }

    /**
     * Looks for an earlier entry that pairs with the given one to complete a split break
     * @return whether the rule was met
     */
    public boolean matchBreak(long millis, RuleEntry e, HoursOfServiceSummary sum) {
        boolean matchFound = false;
        // Scans newest to oldest. The first item is e itself, and the start-time test skips it.
        ListIterator<RuleEntry> iter = this.entries.listIterator(this.entries.size());
        while (iter.hasPrevious()) {
            // To pair, one side must be a rest break, both must be at least breakHours, and
            // together they must reach cycleLimit. With 2 and 10, 2 h + 8 h pairs, but 1 h + 9 h
            // does not.
            RuleEntry m = iter.previous();
            // Found a matching rule set based on date, rest break requirement, and shift elapsed time requirements
            if (!m.startTime.equals(e.startTime) && (m.isRestBreak || e.isRestBreak) && (DateFormats.millisToHours(m.duration) >= m.rule.breakHours) && (DateFormats.millisToHours(e.duration) >= m.rule.breakHours) && (DateFormats.millisToHours(m.duration + e.duration) >= m.rule.cycleLimit)) {
                // Reached the current entry, time to start a new list
                sum.driveTimeAccumulated = m.statusTime;
                sum.dutyTimeAccumulated = m.drivingElapsed;
                sum.workShiftTimeAccumulated = m.offDutyTime;
                // The stack restarts with e alone, so older entries cannot pair again.
                this.entries = new Stack<>();
                this.entries.push(e);
                matchFound = true;
                break;
            }

            // Only set break times, not resume times
            if (!e.startTime.equals(m.startTime) && !e.isPersonal) {
                // Entries the scan passes before a match receive this time; a personal e adds
                // nothing.
                if ((DateFormats.millisToHours(millis) < m.rule.breakHours)) {
                    if (m.rule.splitEligible)
                        m.drivingElapsed += millis;
                    m.offDutyTime += millis;
                } else {
                    if (m.rule.hasSleeper)
                        m.drivingElapsed += millis;
                    else
                        m.offDutyTime += millis;
                }
            }
        }

        // No pair found: find the longest and second-longest entries
        if (!matchFound && !e.isPersonal) {
            RuleEntry longestEntry = e;
            RuleEntry secondLongest = null;

            // Starts one below the top so e is not compared with itself; needs a non-empty stack.
            iter = this.entries.listIterator(this.entries.size() - 1);
            while (iter.hasPrevious()) {
                RuleEntry m = iter.previous();

                if (m.duration > longestEntry.duration) {
                    secondLongest = longestEntry;
                    longestEntry = m;
                } else if (secondLongest == null || m.duration > secondLongest.duration)
                    secondLongest = m;
            }

            matchFound = true;
            if (DateFormats.millisToHours(longestEntry.duration) < longestEntry.rule.breakHours) {
                matchFound = false;
            } else if (longestEntry.startTime.equals(e.startTime)) {
                // When the new entry is the longest, its time leaves the work-shift total, floored
                // at 0, and the second longest is added back if it reached breakHours (only then
                // was it left out); 10 h - 3 h + 2 h gives 9 h.
                long remove = sum.workShiftTimeAccumulated - longestEntry.duration;
                if (remove < 0)
                    remove = 0;
                sum.workShiftTimeAccumulated = remove;
                if (secondLongest != null && DateFormats.millisToHours(secondLongest.duration) >= secondLongest.rule.breakHours)
                    sum.workShiftTimeAccumulated += secondLongest.duration;
            }
        }

        return matchFound;
    }

    /**
     * Checks whether the newest entry completes a split break with an earlier one
     * @return whether the rule was met
     */
    public boolean tryMergeBreak(HoursOfServiceSummary sum) {
        // Needs a non-empty stack. A rest-break top pairs with an earlier break, while any other
        // top first merges the contiguous run ending at it.
        if (this.entries.peek().isRestBreak) {
            RuleEntry xe = this.entries.peek();
            if (xe.isRestBreak) {
                long gap = 0;

                // Look backwards for an earlier break that pairs with this one
                for (int k = this.entries.size() - 2; k >= 0; k--) {
                    RuleEntry n = this.entries.elementAt(k);
                    // Entries that end exactly where the top begins, once the gap already walked
                    // is added, are contiguous and only widen the gap.
                    Date checkEnd = new Date(n.startTime.getTime() + n.duration + gap);
                    if (!checkEnd.equals(xe.startTime)) {
                        long sum2 = n.duration;
                        Date breakStart = n.startTime;

                        // Append the consecutive entries before it
                        for (int i = k - 1; i >= 0; i--) {
                            RuleEntry p = this.entries.elementAt(i);
                            if (!new Date(p.startTime.getTime() + p.duration).equals(breakStart))
                                break;
                            sum2 += p.duration;
                            breakStart = p.startTime;
                            // k moves to the run's first entry, so the clear below keeps the whole
                            // run.
                            k = i;
                        }

                        if (DateFormats.millisToHours(sum2) >= this.breakHours && DateFormats.millisToHours(xe.duration + sum2) >= this.cycleLimit) {
                            long accumulatedDriveTime = n.statusTime;
                            long accumulatedDutyTime = n.drivingElapsed + gap;
                            // The merge is taken only if it raises neither the drive total nor the
                            // duty total beyond the top's duration.
                            if (accumulatedDriveTime <= sum.driveTimeAccumulated && accumulatedDutyTime <= sum.dutyTimeAccumulated + xe.duration) {
                                sum.driveTimeAccumulated = accumulatedDriveTime;
                                sum.dutyTimeAccumulated = accumulatedDutyTime;
                                sum.workShiftTimeAccumulated = n.offDutyTime;
                                return true;
                            }
                            if (this.entries != null) {
                                // Clear everything before this record
                                for (int x = k - 1; x >= 0; x--) {
                                    // Removing from high to low index keeps the lower indices
                                    // valid.
                                    this.entries.remove(x);
                                }
                            }
                            break;
                        }
                        gap += sum2;
                    } else {
                        gap += n.duration;
                    }
                }
            }
        } else {
            RuleEntry xe = this.entries.peek();
            if (!xe.isRestBreak) {
                long sum2 = xe.duration;
                Date breakStart = xe.startTime;
                int k = this.entries.size() - 1;

                // Append entries to see if a rest shift has been reached
                for (int i = this.entries.size() - 2; i >= 0; i--) {
                    RuleEntry n = this.entries.elementAt(i);
                    Date checkEnd = new Date(n.startTime.getTime() + n.duration);
                    if (checkEnd.equals(breakStart)) {
                        sum2 += n.duration;
                        breakStart = n.startTime;
                        k = i;
                    } else
                        break;
                }

                boolean mergeFound = false;

                // Look backwards for an earlier rest break that completes the split
                if (DateFormats.millisToHours(sum2) >= this.breakHours) {
                    long gap = 0;
                    for (int i = k - 1; i >= 0; i--) {
                        RuleEntry p = this.entries.elementAt(i);

                        if (p.isRestBreak && DateFormats.millisToHours(p.duration + sum2) >= this.cycleLimit) {
                            long accumulatedDriveTime = p.statusTime;
                            long accumulatedDutyTime = p.drivingElapsed + gap;
                            if (accumulatedDriveTime <= sum.driveTimeAccumulated && accumulatedDutyTime <= sum.dutyTimeAccumulated) {
                                // Set new averages, replacing the old entries
                                sum.driveTimeAccumulated = accumulatedDriveTime;
                                sum.dutyTimeAccumulated = accumulatedDutyTime;
                                sum.workShiftTimeAccumulated = p.offDutyTime;
                                mergeFound = true;
                            } else if (this.entries != null) {
                                // Clear everything before this record
                                for (int x = (i - 1); x >= 0; x--) {
                                    this.entries.remove(x);
                                }
                            }
                            break;
                        }
                        gap += p.duration;
                    }
                }

                // With no pair, the top's duration counts as duty time.
                if (!mergeFound) {
                    sum.dutyTimeAccumulated += xe.duration;
                }
                return mergeFound;
            }
        }
        return false;
    }
}
