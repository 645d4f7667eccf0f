package interfaces;

/** A deferral was saved or cancelled in the editor. */
public interface DeferralEditFragControllerMethods {
    void onDeferralSubmit();
}
