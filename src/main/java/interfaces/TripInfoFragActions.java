package interfaces;

/**
 * Host of a TripInfoFrag (TripInfo during log-in, ViewLog when the day's trip info is edited):
 * the fragment's buttons, switches and spinners call these.
 */
public interface TripInfoFragActions {
    /** Done: checks the form and, when it passes, saves it. */
    void validateTripInfo();

    /** A production was picked: shows its authority. */
    void updateVehiclePlate();

    /** The "save shipment as default" switch changed. */
    void saveDefaultShipment();

    /** The "save trailer as default" switch changed. */
    void saveDefaultTrailer();

    /** Fills the production spinner (motion picture companies). */
    void loadProductionList();
}
