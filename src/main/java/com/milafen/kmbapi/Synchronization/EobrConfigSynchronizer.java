/*
 * Every ten minutes, has EobrConfigController send configurations to the DMO when its connection
 * check passes; otherwise nothing is sent until the next run, which is still counted from this
 * attempt.
 */
package com.milafen.kmbapi.Synchronization;

import app.eld.mandate.EobrConfigController;

import org.joda.time.DateTime;

public class EobrConfigSynchronizer extends AbstractBaseSynchronizer {

    public EobrConfigSynchronizer() {
        super();
        this.syncIntervalSeconds = 10*60;    // Default to 10 minutes
    }

    @Override
    public final void runSync(DateTime currentTime) {
        setLastSyncTime(currentTime);

        EobrConfigController controller = new EobrConfigController();

        if(controller.checkConnection()){
            controller.sendConfigurationsToDmo();
        }
    }

}
