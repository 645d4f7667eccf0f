package interfaces;

/** The grid shows whether the day is kept as an exempt log. */
public interface RptGridImageFragActions {
    void refreshExemptLogLabel();
}
