package listeners;

/** What FuelPurchaseTypeFrag asks of its host: take the chosen type and date/time, or leave. */
public interface TypeListener {
    void submitFuelType();

    void onCancel();
}
