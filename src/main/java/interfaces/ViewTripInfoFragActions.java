package interfaces;

/** The trip info view opens the trip info editor. */
public interface ViewTripInfoFragActions {
    void showTripInfo();
}
