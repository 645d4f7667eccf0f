package callbacks;

import com.milafen.kmb.RoadsideInspectionMandate;

/** Host of the US roadside inspection fragments: hands them the data to show. */
public interface RoadsideInspectionMandateFragControllerMethods {
    RoadsideInspectionMandate.InspectionData getInspectionData();

    RoadsideInspectionMandate.SelectedLog getSelectedLog();
}
