/*
 * A coded value for record status with no resource array. setCode stores -1, 0, 1, 2 or 4 directly
 * and hands others, such as 3, to the superclass.
 */
package app.rules;

public final class RecordStatus extends CodedValue {

    @Override
    public final int getArrayId() {
        return 0;
    }

    @Override
    public final void setCode(int value) {
        if (value == -1 || value == 0 || value == 1 || value == 2 || value == 4) {
            this.value = this.code = value;
        }
        else {
            super.setCode(value);
        }
    }

    public RecordStatus(int value) {
        super(value);
    }
}
