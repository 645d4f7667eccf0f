package callbacks;

import java.util.Date;

/** What the malfunction report form hands to its screen: the report to send. */
public interface MalfunctionReportActions {
    void submitReport(String reason, String notes, Date eventDate);
}
