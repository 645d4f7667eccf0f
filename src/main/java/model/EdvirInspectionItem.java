package model;

import java.util.ArrayList;

/**
 * A category of an eDVIR with its inspection points, in template order (position).
 */
public class EdvirInspectionItem {

    public final String id;
    public final String name;
    public final int position;
    public final ArrayList<EDVIRInspection> points = new ArrayList<>();

    public EdvirInspectionItem(String id, String name, int position) {
        this.id = id;
        this.name = name;
        this.position = position;
    }

    /** True when every point of the category has been inspected. */
    public boolean isChecked() {
        for (EDVIRInspection point : points) {
            if (!point.checked) {
                return false;
            }
        }
        return true;
    }
}
