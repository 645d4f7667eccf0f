package listeners;

/** What FuelPurchaseReceiptFrag asks of its host: check and save the receipt, or leave. */
public interface ReceiptListener {
    void submitReceipt();

    void onCancel();
}
