package com.milafen.kmb;

import app.datastore.EobrDataSource;

/** Hands the driver's special driving states (yard move, personal conveyance) to the ELD service. */
public interface EldDataSender extends EobrDataSource {
    void sendData(boolean yardMove, boolean personalConveyance);
}
