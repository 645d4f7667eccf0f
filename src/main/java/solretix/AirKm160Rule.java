/*
 * Decides whether a log qualifies for the air-kilometer-160 exemption by scanning the duty-status
 * buffer that the LogConversionRule base prepares. For each sleeper event, checkExemption walks
 * backward to the nearest rest chain of at least 8 hours and records the event after that chain in
 * eventIndexes. It fails when the gap to that chain is too long under the conditions below. It
 * then runs exceedsDrivingLimit from each recorded index, and it takes both limits from whether
 * the effective ruleset is Canadian.
 */
package solretix;

import app.data.compliance.EmployeeLogFacade;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Air-kilometer-160 driver exemption.
 *
 * Each qualifying event must follow an 8-hour break that ended within the allowed span before
 * it, and driving after each break must stay within the limit.
 */
public final class AirKm160Rule extends LogConversionRule implements ExemptionDateProvider {

    /**
     * Returns false on the first failed gap or driving check and true otherwise. It needs
     * startIndex, endIndex and the event buffer to be set already, which evaluateLog does before
     * calling it.
     */
    @Override
    public final boolean checkExemption(EmployeeLog logRecord) {
        // Canadian rulesets get 13 driving hours and a 16-hour gap; every other ruleset gets 15
        // and 20.
        double alternateDriveLimit = logRecord.getEffectiveRuleset().isCanada() ? 13.0 : 15.0;
        double sleeperBreakDuration = logRecord.getEffectiveRuleset().isCanada() ? 16.0 : 20.0;

        for (int cursor = startIndex; cursor <= endIndex; cursor++) {
            if (!getDutyStatusEvents().get(cursor).getDutyStatus().isSleeper()) {
                continue;
            }
            int scanIndex = cursor - 1;
            boolean satisfied = false;

            // The loop ends in one of two ways: a logged gap failure breaks out with satisfied
            // still false, or it reaches satisfied = true. The second happens when an acceptable
            // full break is found or when scanIndex runs below startIndex, so a sleeper event with
            // no rest event before it in the buffer is accepted.
            while (true) {
                if (scanIndex >= startIndex) {
                    Date bookmark = new Date(0L);
                    if (!getDutyStatusEvents().get(scanIndex).isRestPeriod()) {
                        scanIndex--;
                        continue;
                    }
                    // A rest chain shorter than 8 hours does not stop the scan, but it fails the
                    // event when it ended more than the gap limit before the sleeper event ends.
                    // With the 16-hour limit, a short rest ending at 04:00 before a sleeper event
                    // ending at 21:00 gives 17 hours and fails.
                    if (!isBreakSatisfied(scanIndex, 8.0, SearchDirection.Backward)) {
                        Date eventEnd = getEventEndTime(scanIndex, getDutyStatusEvents());
                        if (DateFormats.toHours(getEventEndTime(cursor, getDutyStatusEvents()).getTime()
                                - eventEnd.getTime()) > sleeperBreakDuration) {
                            ErrorLogger.log(String.format(String.format(
                                    "Reason for Exempt 160 Air KM Log Conversion: The end of this sleeper period is more than %.0f hours prior to the beginning of the current event",
                                    sleeperBreakDuration), DateFormats.dateFormat.format(currentLog.getLogDate())), false);
                            break;
                        }
                        scanIndex--;
                        continue;
                    }
                    Date eventEnd = getEventEndTime(scanIndex, getDutyStatusEvents());
                    // scanIndex is the latest rest event of the chain, so nextIndex is the first
                    // event after the break; exceedsDrivingLimit later starts counting there.
                    int nextIndex = scanIndex + 1;
                    eventIndexes.add(Integer.valueOf(nextIndex));
                    // Unlike the short-rest case, a long gap after a full break fails only when
                    // the event after the break or the sleeper event itself starts on the log
                    // date; otherwise the event is accepted.
                    if (DateFormats.toHours(getEventEndTime(cursor, getDutyStatusEvents()).getTime()
                            - eventEnd.getTime()) > sleeperBreakDuration
                            && (DateFormats.truncateToDay(getDutyStatusEvents().get(nextIndex).getEventDateTime()).compareTo(logDate) == 0
                            || DateFormats.truncateToDay(getDutyStatusEvents().get(cursor).getEventDateTime()).compareTo(logDate) == 0)) {
                        ErrorLogger.log(String.format(String.format(
                                "Reason for Exempt 160 Air KM Log Conversion: End of current event is more than %.0f hours after end of full break",
                                sleeperBreakDuration), DateFormats.dateFormat.format(currentLog.getLogDate())), false);
                        break;
                    }
                }
                satisfied = true;
                break;
            }
            if (!satisfied) {
                return false;
            }
        }

        // Each recorded index is checked with the ruleset's driving limit, and any rest chain of 8
        // hours ends that count.
        for (Integer eventIdx : (ArrayList<Integer>) eventIndexes) {
            if (exceedsDrivingLimit(eventIdx, alternateDriveLimit, 8.0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads neighbouring logs through the default facade instance.
     */
    public AirKm160Rule() {
        super(EmployeeLogFacade.getDefaultInstance());
    }

    @Override
    public final Date getExemptionDate(EmployeeLog logRecord) {
        // The exemption date is one day before the log date, so a log for the 10th yields the 9th.
        return DateFormats.addDays(logRecord.getLogDate(), -1);
    }
}
