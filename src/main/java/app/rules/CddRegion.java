/*
 * A coded value for the operating zone. setCode stores 1, 2 or 3 directly, and hands any other
 * value, including 0, to CodedValue.setCode. getLabel gives a fixed text for codes 1 to 3.
 */
package app.rules;

import com.milafen.kmbapi.R;

/**
 * Represents CD operating zone value object.
 */
public final class CddRegion extends CodedValue {
    public CddRegion(int value) { super(value); }

    @Override
    public final int getArrayId() { return R.array.cddoperatingzone_array; }

    @Override
    public final String getLabel() {
        // Code 0 and any code not listed give an empty label.
        String result = "";
        switch (code) {
            case 0: break;
            case 1: result = "CD South"; break;
            case 2: result = "CD North"; break;
            case 3: result = "US"; break;
        }
        return result;
    }

    @Override
    public final void setCode(int value) {
        if (value == 1 || value == 2 || value == 3) {
            this.value = this.code = value;
        }
        else {
            super.setCode(value);
        }
    }
}
