package model;

import com.milafen.kmbapi.proxydata.UnitDVIRTemplateDefinition;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One inspection point of an eDVIR (a defect line of the unit's DVIR template) while the driver
 * works through it: checked once inspected, hasDefect when a defect was recorded with its notes
 * and pictures. Passed to the pictures screen as the "EDVIR_UNIT_INSPECTION" extra.
 */
public class EDVIRInspection implements Serializable {

    public String categoryId;
    public String categoryName;
    public int categorySeqNo;

    public String pointId;
    public String name;
    public int sequence;
    public boolean isOOS;

    public boolean checked;
    public boolean hasDefect;
    public String notes;
    public ArrayList<String> pictures;

    public EDVIRInspection(UnitDVIRTemplateDefinition definition) {
        this.categoryId = definition.getCategoryId();
        this.categoryName = definition.getCategoryName();
        this.categorySeqNo = definition.getCategorySeqNo();
        this.pointId = definition.getDefectId();
        this.name = definition.getDefectName();
        this.sequence = definition.getDefectSeqNo();
        this.isOOS = definition.isOOS();
    }
}
