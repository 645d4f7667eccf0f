package callbacks;

/** A screen told that the user confirmed the question it asked. */
public interface ConfirmCallbacks {
    void onConfirm();
}
