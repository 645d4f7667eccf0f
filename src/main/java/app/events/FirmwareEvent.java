package app.events;

/**
 * A step of an ELD firmware upgrade, posted on the event bus: START when the upgrade begins,
 * UPDATE with the percentage sent so far, AWAITING_RESTART once the image is on the device.
 */
public final class FirmwareEvent {
    public enum Action {
        START, UPDATE, AWAITING_RESTART
    }

    public final Action type;
    public final int percent;

    public FirmwareEvent(Action type, int percent) {
        this.type = type;
        this.percent = percent;
    }

    public static FirmwareEvent create(Action type) {
        return new FirmwareEvent(type, 0);
    }

    public static FirmwareEvent progress(int percent) {
        return new FirmwareEvent(Action.UPDATE, percent);
    }
}
