/*
 * A coded value for a deferral, backed by the cddeferral string array. setCode stores 0, 1 or 2
 * directly. fromLabel turns a shown label back into a value by its position in that array.
 */
package app.rules;

import android.content.res.Resources;

import com.milafen.kmbapi.R;

import app.state.SessionState;

public final class CddDeferral extends CodedValue {
    public static final int DEFERRAL_ARRAY = R.array.cddeferral_array;
    public CddDeferral(int value) {
        super(value);
    }

    @Override
    public final int getArrayId() {
        return DEFERRAL_ARRAY;
    }

    @Override
    public final void setCode(int value) {
        if (value == 0 || value == 1 || value == 2) {
            this.value = this.code = value;
        } else {
            super.setCode(value);
        }
    }

    public static CddDeferral fromLabel(String label) {
        Resources res = SessionState.getResources();
        String[] codes = res.getStringArray(DEFERRAL_ARRAY);

        // The array index becomes the code, so a label equal to entry 1 gives new CddDeferral(1).
        // The match is exact and case-sensitive, and a null label throws NullPointerException.
        for (int i = 0; i < codes.length; i++) {
            if (label.compareTo(codes[i]) == 0) {
                return new CddDeferral(i);
            }
        }
        // A label missing from the array fails here instead of falling back to a default.
        throw new IllegalArgumentException("Enum value undefined");
    }
}
