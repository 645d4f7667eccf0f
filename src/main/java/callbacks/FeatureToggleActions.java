package callbacks;

/** What FeatureToggleFrag asks of its host: save the toggles, put them back, or leave. */
public interface FeatureToggleActions {
    void onSaveRequested();

    void onResetRequested();

    void onCancelRequested();
}
