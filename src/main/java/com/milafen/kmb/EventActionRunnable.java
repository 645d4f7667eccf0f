/*
 * Runnable that performs one deferred refresh or follow-up step on its target, with the step
 * chosen by kind. UiActionRunnable posts kind 0 with runOnUiThread once the data transfer test has
 * been started.
 */
package com.milafen.kmb;

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorService;

/**
 * Kind decides the type of target: 0 AdminDataTransferStatus, 1 EldEventEdit, 2 NoopTripListener,
 * 3 SplashScreen, and any other kind IxlanorService.
 */
public final class EventActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public EventActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((AdminDataTransferStatus) target).transferStatusView.update();
                break;
            case 1:
                ((EldEventEdit) target).refreshFields();
                break;
            case 2:
                ((RodsEntryBase.NoopTripListener) target).activity.refreshDutyStatus(false);
                break;
            case 3:
                ((SplashScreen) target).continueStartup();
                break;
            default: {
                IxlanorService service = (IxlanorService) target;
                // A one-byte payload {1} is handed, with the service, to a CallbackRunnable of
                // kind 1. It runs on the service's own executor rather than inside this run.
                byte[] data = {1};
                service.getExecutor().execute(new CallbackRunnable(service, data, 1));
                break;
            }
        }
    }
}
