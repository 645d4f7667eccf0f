package callbacks;

/** The host's end of a toggle save: confirm (the confirmation applies the toggles) and leave. */
public interface FeatureToggleControllerMethods {
    void showSuccessDialog();

    void returnToPrevious();
}
