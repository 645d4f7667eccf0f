package actions;

/** Host of DeferralEditFrag: its Save button. */
public interface SaveDeferralFragActions {
    void onSaveClick();
}
