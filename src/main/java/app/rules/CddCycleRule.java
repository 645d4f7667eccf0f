/*
 * A coded value for a cycle rule. setCode stores 0, 7 or 14 directly in both value and code, and
 * hands any other value to CodedValue.setCode.
 */
package app.rules;

public final class CddCycleRule extends CodedValue {
    @Override
    public final void setCode(int value) {
        if (value == 0 || value == 7 || value == 14) {
            this.value = this.code = value;
        } else {
            super.setCode(value);
        }
    }

    public CddCycleRule(int value) {
        super(value);
    }

    @Override
    public final int getArrayId() {
        // No resource array backs this type, so its text comes only from getLabel.
        return 0;
    }

    @Override
    public final String getLabel() {
        // Code 0 and any code not listed leave the empty string.
        String result = "";
        switch (code) {
            case 0:
                break;
            case 7:
                result = "70 hrs / 7 days";
                break;
            case 14:
                result = "120 hrs / 14 days";
                break;
        }
        return result;
    }
}
