package transfer;

/**
 * Posted on the EventBus when the result of a roadside data transfer by email is known
 * (RoadsideEmailResultSubscriber shows it to the driver).
 */
public final class TransferEvent {
    public final Status status;

    public TransferEvent(Status status) {
        this.status = status;
    }

    public enum Status {
        SUCCESSFUL, FAILURE
    }
}
