package interfaces;

/** The grid shows whether the day is kept as an exempt log. */
public interface RptGridImageFragActions {
    void refreshExemptLogLabel();

    /** The grid's deferral button: opens the deferral editor of the shown day. */
    void showDeferralEditor();
}
