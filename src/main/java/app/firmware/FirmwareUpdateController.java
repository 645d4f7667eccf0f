/*
 * Concrete update controller that adds no behaviour; SetProgressTask and ShowProgressDialogTask
 * take this type as their owner.
 */
package app.firmware;

import com.milafen.kmb.ActivityTaskRunnable;
import com.milafen.kmb.DeferredUiRunnable;

public final class FirmwareUpdateController extends AbstractUpdateController {
    public FirmwareUpdateController(ActivityTaskRunnable successAction, DeferredUiRunnable failureAction) {
        super(successAction, failureAction);
    }
}
