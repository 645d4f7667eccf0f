package callbacks;

import com.milafen.kmb.RoadsideInspectionMandate;

/** What the US roadside inspection fragments read from their screen (RoadsideInspectionMandate). */
public interface RoadsideInspectionMandateFragControllerMethods {

    /** The inspection summary of the selected log; null until loaded. */
    RoadsideInspectionMandate.InspectionData getInspectionData();

    /** The selected log with the log of the day before; null until loaded. */
    RoadsideInspectionMandate.SelectedLog getSelectedLog();
}
