package rules;

/**
 * Which records of duty status a log request covers: the US or the Canadian ones. index is the
 * position of the choice in the request screen's spinner.
 */
public enum RodsType {
    US_RODS(0),
    CANADA_RODS(1);

    public final int index;

    RodsType(int index) {
        this.index = index;
    }
}
