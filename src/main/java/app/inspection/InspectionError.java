package app.inspection;

import com.milafen.kmbapi.proxydata.UnitInspection;

/**
 * One entry of the error list the server sends back when it rejects unit inspections: the
 * position of the inspection in the submitted list and its key (the inspection id).
 */
public class InspectionError {

    public int position;

    public String inspectionKey;

    /** 0 when the inspection is the one this error names (keys compared ignoring case), else 1. */
    public int compareTo(UnitInspection inspection) {
        String id = inspection.getInspectionId();
        return inspectionKey != null && inspectionKey.equalsIgnoreCase(id) ? 0 : 1;
    }
}
