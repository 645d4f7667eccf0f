package interfaces;

/** The personal conveyance limits need fresh data. */
public interface PersonalConveyanceLimitsFragActions {
    void onNoopRefresh();
}
