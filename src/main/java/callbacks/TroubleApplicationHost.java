package callbacks;

import app.eld.mandate.EobrController;

/** Host of RptTroubleApplicationFrag: the screen's ELD controller and its exit. */
public interface TroubleApplicationHost {
    EobrController getRodsController();

    void onExitRequested(boolean exitApp);
}
