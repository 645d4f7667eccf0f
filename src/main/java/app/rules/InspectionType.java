/*
 * A coded value for the inspection type, backed by the inspectiontype array. setCode stores 0, 1
 * or 2 directly and hands any other value to CodedValue.setCode.
 */
package app.rules;

import com.milafen.kmbapi.R;

public final class InspectionType extends CodedValue {

    public static final int INSPECTION_ARRAY = R.array.inspectiontype_array;

    @Override
    public final void setCode(int value) {
        if (value == 0 || value == 1 || value == 2) {
            this.value = this.code = value;
        }
        else {
            super.setCode(value);
        }
    }

    public InspectionType(int value) {
        super(value);
    }

    @Override
    public final int getArrayId() {
        return INSPECTION_ARRAY;
    }
}
