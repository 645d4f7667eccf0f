/*
 * Coded setting for histogram type that starts at code 1. Codes 1 to 5 set value and code
 * together, and any other code goes to CodedValue.setCode. Its labels come from an array resource.
 */
package app.eventlog;

import app.rules.CodedValue;

import com.milafen.kmbapi.R;

public final class HistogramTypeSetting extends CodedValue {

    @SuppressWarnings("WeakerAccess")
    public static final int histogramTypeArray = R.array.histogramtype_array;

    public HistogramTypeSetting() {
        super(1);
    }

    @Override
    public final void setCode(int newValue) {
        // Values 1 to 5 are stored directly; any other goes to CodedValue.setCode.
        switch (newValue) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                this.value = this.code = newValue;
                break;
            default:
                super.setCode(newValue);
        }
    }

    @Override
    public final int getArrayId() {
        return histogramTypeArray;
    }
}
