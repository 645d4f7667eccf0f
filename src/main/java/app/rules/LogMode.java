/*
 * Logging modes with int codes 0 to 2. LogSession defaults to ENCOMPASS_ELD.
 */
package app.rules;

public enum LogMode {
    NONE(0), ENCOMPASS_ELD(1), TIME_SHEET_ONLY(2);
    public final int code;

    LogMode(int code) {
        this.code = code;
    }
}
