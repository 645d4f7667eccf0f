package callbacks;

import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

/** Host of the malfunction and data diagnostic report: the fleet-admin report filed for an event, if any. */
public interface MalfunctionRegistryProvider {
    EldMalfunctionRegistry getMalfunctionRegistry(EmployeeLogEldEvent event);
}
