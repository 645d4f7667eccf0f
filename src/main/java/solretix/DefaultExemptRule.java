package solretix;

import app.data.compliance.EmployeeLogFacade;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Short-haul exemption of exempt log type 1 (395.1(e)(1)).
 *
 * Each driving event must end within 14 hours after the end of a 10-hour break, and driving after
 * each break must stay within 11 hours.
 */
public final class DefaultExemptRule extends LogConversionRule implements ExemptionDateProvider {

    /**
     * Returns false on the first rejection: first the span check for each driving event, then the
     * drive limit after each recorded break.
     */
    @Override
    public final boolean checkExemption(EmployeeLog logRecord) {
        for (int cursor = startIndex; cursor <= endIndex; cursor++) {
            if (getDutyStatusEvents().get(cursor).getDutyStatus().value != 3) {
                continue;
            }
            Date eventEnd = getEventEndTime(cursor, getDutyStatusEvents());
            // Walk back to the rest that completes a 10-hour break.
            int scanIndex = cursor - 1;
            while (scanIndex >= startIndex && !(getDutyStatusEvents().get(scanIndex).isRestPeriod()
                    && isBreakSatisfied(scanIndex, 10.0, SearchDirection.Backward))) {
                scanIndex--;
            }
            if (scanIndex < startIndex) {
                // No full break inside the buffer: a driving event on the log date rejects the log.
                if (DateFormats.truncateToDay(eventEnd).compareTo(logDate) == 0) {
                    ErrorLogger.log("Reason for Exempt Log Conversion: No 10 hour break before driving", false);
                    return false;
                }
                continue;
            }
            eventIndexes.add(Integer.valueOf(scanIndex + 1));
            Date breakEnd = getEventEndTime(scanIndex, getDutyStatusEvents());
            if (DateFormats.toHours(eventEnd.getTime() - breakEnd.getTime()) > 14.0
                    && DateFormats.truncateToDay(eventEnd).compareTo(logDate) == 0) {
                ErrorLogger.log("Reason for Exempt Log Conversion: End of current event is more than 14 hours after end of full break", false);
                return false;
            }
        }

        for (Integer eventIdx : (ArrayList<Integer>) eventIndexes) {
            if (exceedsDrivingLimit(eventIdx, 11.0, 10.0)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Date getExemptionDate(EmployeeLog logRecord) {
        return DateFormats.addDays(logRecord.getLogDate(), -1);
    }

    public DefaultExemptRule() {
        super(EmployeeLogFacade.getDefaultInstance());
    }
}
