package actions;

/** Host of DeferralEditFrag: its Cancel button. */
public interface CancelDeferralFragActions {
    void handleCancelClick();
}
