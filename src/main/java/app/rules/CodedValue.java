package app.rules;

/**
 * A value from a fixed set of integer codes, shown to the user through a string-array resource
 * (getArrayId; 0 when the set has none). The code is readable as value and as code, the two
 * names callers use; both always hold the same number. Subclasses list their known codes in
 * setCode; the base keeps any other code as it is.
 */
public abstract class CodedValue {
    public int value;
    public int code;

    public CodedValue(int code) {
        setCode(code);
    }

    public void setCode(int code) {
        this.value = this.code = code;
    }

    public final void setValue(int value) {
        setCode(value);
    }

    public int getArrayId() {
        return 0;
    }

    public final int getValue() {
        return value;
    }

    public final int getCode() {
        return value;
    }

    /** The code as text; subclasses with labels give their label. */
    public String getDescription() {
        return String.valueOf(value);
    }

    /** The label shown for the code: the getArrayId() string array's item at the code ("" without one). */
    public String getLabel() {
        String[] labels = getArrayId() == 0 ? null : app.state.SessionState.getResources().getStringArray(getArrayId());
        return labels != null && code >= 0 && code < labels.length ? labels[code] : "";
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((CodedValue) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
