package interfaces;

/** The duty clocks tab has nothing to ask of its host. */
public interface DutyClocksFragActions {
    void onNoop();
}
