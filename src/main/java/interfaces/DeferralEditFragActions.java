package interfaces;

/** Opening the deferral editor of the day shown. */
public interface DeferralEditFragActions {
    void showDeferralEditor();
}
