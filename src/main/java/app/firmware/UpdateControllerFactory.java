/*
 * Returns a new FirmwareUpdateController unless the EobrReader singleton is already in the
 * FIRMWAREUPDATE connection state; in that state it returns null, which callers must handle.
 */
package app.firmware;

import app.eld.EobrReader;

import com.milafen.kmb.ActivityTaskRunnable;
import com.milafen.kmb.DeferredUiRunnable;

public final class UpdateControllerFactory {
    public static FirmwareUpdateController create(ActivityTaskRunnable successAction, DeferredUiRunnable failureAction) {
        if (EobrReader.getInstance().connectionState != EobrReader.ConnectionState.FIRMWAREUPDATE) {
            return new FirmwareUpdateController(successAction, failureAction);
        }
        return null;
    }
}
