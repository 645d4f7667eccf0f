package interfaces;

/** Host of the roadside data transfer selection: transfer the data, or show the inspection. */
public interface RoadsideTransferSelectionHost {
    void confirmTransfer();

    void goToInspection();
}
