/*
 * Declares the calls to the web service that RestWebServiceHelper makes for ELD mandate data. They
 * fetch pending commands, event statuses and registration info, submit arrays of event records,
 * and update logs and drivers. Every method declares IOException, so callers must handle a failed
 * call.
 */
package app.datastore;

import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.EmployeeLogUnidentifiedELDEventStatus;
import com.milafen.kmbapi.proxydata.EobrDiagnosticCommand;
import com.milafen.kmbapi.proxydata.FmcsaEldRegistrationInfo;
import com.milafen.kmbapi.proxydata.SelralinDriver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The web-service operations that RestWebServiceHelper carries out for the ELD mandate code.
 */
public interface RestWebService {
    ArrayList<EobrDiagnosticCommand> getPendingDiagnosticCommands(String eobrSerialNumber) throws IOException;

    /**
     * Takes an array of primary keys and returns one status array for them.
     */
    EmployeeLogUnidentifiedELDEventStatus[] getUnidentifiedEldEventStatus(Long[] arrayPK) throws IOException;

    /**
     * Uses raw ArrayList types, so the compiler checks neither the element type sent nor the type
     * returned.
     */
    ArrayList getClusterPkEventStatus(ArrayList arrayClusterPk) throws IOException;

    FmcsaEldRegistrationInfo[] downloadEldRegistrationInfo(Date changeDate) throws IOException;

    void submitMalfunctionRegistries(EldMalfunctionRegistry[] eldMalfunctionRegistries) throws IOException;

    void submitAdditionalHours(EmployeeLogEldEventAdditionalHours[] additionalHours) throws IOException;

    void submitCycleChanges(EmployeeLogEldEventCycleChange[] cycleChanges) throws IOException;

    void submitDeferrals(EmployeeLogEldEventDeferral[] deferrals) throws IOException;

    void submitOperatingZones(EmployeeLogEldEventOperatingZone[] operatingZones) throws IOException;

    /**
     * Returns an EmployeeLog rather than void, unlike the submit calls above.
     */
    EmployeeLog appendEventsToLog(EmployeeLog employeeLog) throws IOException;

    boolean submitSelralinDriverChange(SelralinDriver selralinDriverData) throws IOException;
}
