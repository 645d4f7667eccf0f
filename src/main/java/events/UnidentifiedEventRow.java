package events;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

/** One row of the unidentified driving list: the driving event that starts the period. */
public final class UnidentifiedEventRow {
    public final EmployeeLogEldEvent eldEvent;

    public UnidentifiedEventRow(EmployeeLogEldEvent eldEvent) {
        this.eldEvent = eldEvent;
    }
}
