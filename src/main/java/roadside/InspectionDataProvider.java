package roadside;

import com.milafen.kmb.RoadsideInspectionCanadianMandate;

/** Hands the roadside inspection's loaded data (the driver pane's) to the fragments that show it. */
public interface InspectionDataProvider {
    RoadsideInspectionCanadianMandate.InspectionData getInspectionData();
}
