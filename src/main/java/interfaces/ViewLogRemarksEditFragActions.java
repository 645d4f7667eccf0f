package interfaces;

/** The remark editor saves or clears the log remark, or asks for the day to be shown again. */
public interface ViewLogRemarksEditFragActions {
    void saveRemark();

    void clearLogRemark();

    /** Shows the current sub-screen again with fresh data. */
    void refreshCurrentFragment();
}
