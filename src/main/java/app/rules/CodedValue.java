package app.rules;

/**
 * A value from a fixed set of integer codes, shown to the user through a string-array resource
 * (getArrayId; 0 when the set has none). Subclasses list their known codes in setCode; the base
 * keeps any other code as it is.
 */
public abstract class CodedValue {
    public int code;

    public CodedValue(int code) {
        setCode(code);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getArrayId() {
        return 0;
    }

    public final int getValue() {
        return code;
    }

    public final int getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((CodedValue) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
