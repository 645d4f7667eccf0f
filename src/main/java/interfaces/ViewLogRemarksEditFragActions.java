package interfaces;

/** The remark editor saves or clears the log remark. */
public interface ViewLogRemarksEditFragActions {
    void saveRemark();

    void clearLogRemark();
}
