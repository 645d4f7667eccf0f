package callbacks;

import app.eld.mandate.UpdaterModel;

/** What the updater fragment reads from its host. */
public interface UpdaterNavCallbacks {
    UpdaterModel getController();

    /** Shows the first state of the screen: the update message, with Done enabled. */
    void initializeState();
}
