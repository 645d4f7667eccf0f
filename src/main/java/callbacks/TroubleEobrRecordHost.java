package callbacks;

import app.eld.mandate.EobrController;

/** Host of RptTroubleEobrRecordFrag: the screen's ELD controller and its exit. */
public interface TroubleEobrRecordHost {
    EobrController getRodsController();

    void onExitRequested(boolean exitApp);
}
