package app.rules;

/** The vehicle data bus type code. */
public final class BusType extends CodedValue {
    public BusType(int code) {
        super(code);
    }

    /** The label the ELD config screen lists and parse reads back: the code as text (no bus type names are known). */
    @Override
    public String getLabel() {
        return String.valueOf(code);
    }

    /** The bus type with the code the text gives; text that is no code gives -1, which no bus type has. */
    public static BusType parse(String code) {
        try {
            return new BusType(Integer.parseInt(code.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return new BusType(-1);
        }
    }
}
