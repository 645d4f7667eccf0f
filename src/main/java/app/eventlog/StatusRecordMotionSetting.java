/*
 * Coded setting for status record motion, built with an initial code. Codes 0 to 2 set value and
 * code together, and other codes go to CodedValue.setCode. Its labels come from an array resource.
 */
package app.eventlog;

import app.rules.CodedValue;

import com.milafen.kmbapi.R;

public final class StatusRecordMotionSetting extends CodedValue {

    @SuppressWarnings("WeakerAccess")
    public static final int statusRecordMotionArray = R.array.statusrecordmotionoption_array;

    public StatusRecordMotionSetting(int newValue) {
        super(newValue);
    }

    @Override
    public final void setCode(int newValue) {
        // Values 0 to 2 are stored directly; any other goes to CodedValue.setCode.
        switch (newValue) {
            case 0:
            case 1:
            case 2:
                this.value = this.code = newValue;
                break;
            default:
                super.setCode(newValue);
        }
    }

    @Override
    public final int getArrayId() {
        return statusRecordMotionArray;
    }
}
