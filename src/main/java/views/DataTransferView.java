package views;

/** What AdminDataTransferStatusFrag asks of its host: run the data transfer test, switch it, or clear its history. */
public interface DataTransferView {
    void runInBackground();

    void enableTransfer();

    void disableTransfer();

    void clearDataTransferStatus();
}
