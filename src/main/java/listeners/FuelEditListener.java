package listeners;

/** What FuelPurchaseEditFrag asks of its host: check and keep the entered purchase, or leave. */
public interface FuelEditListener {
    void submitFuelPurchase();

    void onCancel();
}
