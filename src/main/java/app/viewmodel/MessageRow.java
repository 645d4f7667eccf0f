/*
 * Builds a display row for one message. Sent and read times are formatted with the shared
 * DateFormats, and the constructor looks up the sender's name in storage. An Encompass sender id
 * is checked before an employee sender id. If neither id is given, or no record is found, the name
 * is empty text.
 */
package app.viewmodel;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.KMBEncompassUser;

import app.data.compliance.EmployeeLogDataProxy;
import app.data.dao.CodeLookupLoader;
import app.data.dao.EncompassUserTable;
import app.device.filter.EventFormatter;
import app.state.Employee;
import app.state.SessionState;

import java.util.Date;

public final class MessageRow {
    public final Date sentDate;
    public final String sentDateText;
    public final String sentTimeText;
    /**
     * The read texts are not final, and they stay null when the message has no read date.
     */
    public String readDateText;
    public String readTimeText;
    public final String senderName;
    public final String eventTypeName;
    public final String body;

    public MessageRow(Date sentDate, Date readDate, String encompassSenderId, String senderId, int eventType, String body) {
        this.sentDate = sentDate;
        this.sentDateText = DateFormats.dateFormat.format(sentDate);
        this.sentTimeText = DateFormats.timeFormat.format(sentDate);
        if (readDate != null) {
            this.readDateText = DateFormats.dateFormat.format(readDate);
            this.readTimeText = DateFormats.timeFormat.format(readDate);
        }
        if (encompassSenderId != null) {

            // Look up the Encompass user
            var repository = (EmployeeLogDataProxy<KMBEncompassUser>) new EncompassUserTable();
            var user = repository.queryItem(
                    EncompassUserTable.SELECT_QUERY,
                    new String[]{encompassSenderId});
            this.senderName = user != null ? user.getDisplayName() : "";
        } else {
            if (senderId != null) {

                // Look up the employee for the sender ID
                var session = SessionState.getInstance().getCurrentUser();
                // An employee lookup reads the current user from SessionState, so building a row
                // from an employee sender id depends on that session.
                var repository = (EmployeeLogDataProxy<Employee>) new CodeLookupLoader(session);
                var employee = repository.queryItem(
                        CodeLookupLoader.QUERY_BY_EMPLOYEE_ID,
                        new String[]{senderId});
                this.senderName = employee != null ? employee.getNormalizedUsername() : "";
            } else {
                this.senderName = "";
            }
        }
        // eventTypeName holds the numeric event type converted by EventFormatter.toHexCode, not a
        // name looked up anywhere.
        this.eventTypeName = EventFormatter.toHexCode(eventType);
        this.body = body;
    }
}
