package app.update;

/** A controller of a device update (firmware): holds what runs when the update ends. */
public interface UpdateHandler {
}
