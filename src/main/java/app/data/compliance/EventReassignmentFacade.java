/*
 * Looks up driving-event reassignment mappings for a session through a new DAO on each call,
 * choosing one query from whichever filter is set.
 */
package app.data.compliance;

import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;

import java.util.ArrayList;
import java.util.Iterator;

import app.data.dao.DrivingEventReassignmentDao;

import app.logs.LogSession;

public final class EventReassignmentFacade {
    public final LogSession context;

    public EventReassignmentFacade(LogSession context) {
        this.context = context;
    }

    public ArrayList getMappedEvents() {
        ArrayList reassignments = new ArrayList(this.queryReassignments((String)null, (Long)null, this.context.driver.employeeId, Boolean.TRUE));
        ArrayList mappedEventPKs = new ArrayList();

        DrivingEventReassignmentMapping mapping;
        // The loop's update step adds each mapping's cluster key after the body reads it, so the
        // result lists getEncompassClusterPK of every pending mapping for the session's driver.
        for(Iterator i = reassignments.iterator(); i.hasNext(); mappedEventPKs.add(mapping.getEncompassClusterPK())) {
            mapping = (DrivingEventReassignmentMapping)i.next();
        }

        return mappedEventPKs;
    }

    /**
     * Filters are checked in a fixed order: cluster key, original event id, then driver id, which
     * picks the pending query when pendingOnly is true and the in-progress query otherwise.
     * pendingOnly is unboxed in that test, so it must be non-null when only the driver id is
     * given. With no filter set the result is null.
     */
    public ArrayList queryReassignments(String originalEventID, Long safetyPlusClusterPK, String mdtDriverEmployeeID, Boolean pendingOnly) {
        EmployeeLogDataProxy<DrivingEventReassignmentMapping> dao = new DrivingEventReassignmentDao(this.context);
        ArrayList resultsList;
        String[] args;
        if (safetyPlusClusterPK != null) {
            args = new String[]{Long.toString(safetyPlusClusterPK.longValue())};
            resultsList = dao.queryList(DrivingEventReassignmentDao.SELECT_BY_ENCOMPASS_PK_QUERY, args);
            return new ArrayList(resultsList);
        } else if (originalEventID != null) {
            args = new String[]{originalEventID};
            resultsList = dao.queryList(DrivingEventReassignmentDao.SELECT_BY_ORIGINAL_EVENT_ID_QUERY, args);
            return new ArrayList(resultsList);
        } else if (mdtDriverEmployeeID != null && pendingOnly) {
            args = new String[]{mdtDriverEmployeeID};
            resultsList = dao.queryList(DrivingEventReassignmentDao.SELECT_BY_DRIVER_PENDING_QUERY, args);
            return new ArrayList(resultsList);
        } else if (mdtDriverEmployeeID != null) {
            args = new String[]{mdtDriverEmployeeID};
            resultsList = dao.queryList(DrivingEventReassignmentDao.SELECT_BY_DRIVER_IN_PROGRESS_QUERY, args);
            return new ArrayList(resultsList);
        } else {
            return null;
        }
    }
}
