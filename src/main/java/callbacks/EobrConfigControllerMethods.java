package callbacks;

import app.eld.mandate.EobrConfigController;

/** What the ELD configuration fragment reaches through its host: the controller and the save. */
public interface EobrConfigControllerMethods {
    EobrConfigController getController();

    void saveConfig();
}
