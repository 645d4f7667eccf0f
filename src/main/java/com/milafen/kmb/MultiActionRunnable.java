/*
 * Shares one Runnable class between two jobs, chosen by the stored action number. Action 0 opens
 * the unidentified ELD events screen from a records-of-duty-status screen. Every other value runs
 * the data transfer test's status check: it asks the web service for the transfer status of the
 * current status id and reports the result through finishTest.
 */
package com.milafen.kmb;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.R;

import app.eld.mandate.DataTransferTest;
import logging.Logger;
import app.rules.DutyType;
import app.state.SessionState;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public final class MultiActionRunnable implements Runnable {
    public final int actionId;
    public final Object target;

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                RodsEntryBase rodsEntryBase = (RodsEntryBase) this.target;
                AtomicReference<DutyType> atomicReference = RodsEntryBase.pendingEvent;
                rodsEntryBase.launchActivity((Class<?>) UnidentifiedELDEvents.class, 603979776);
                return;
            default:
                DataTransferTest dataTransferTest = (DataTransferTest) this.target;
                // When web services are down, only a warning is logged and finishTest is never
                // called.
                if (dataTransferTest.getIsWebServicesAvailable()) {
                    String status = DataTransferTest.currentStatus.getId();
                    boolean z = false;
                    try {
                        Boolean fetchTransferStatus = new RestWebServiceHelper().fetchTransferStatus(status);
                        // The test passes only on a non-null TRUE reply. A null reply, FALSE, or
                        // any exception leaves it false.
                        if (fetchTransferStatus != null) {
                            if (fetchTransferStatus.booleanValue()) {
                                z = true;
                            }
                        }
                    } catch (IOException e) {
                        // An IOException goes to the test's own handler. Any other Throwable is
                        // only logged, and finishTest still runs after either one.
                        dataTransferTest.HandleException(e, SessionState.getString(R.string.getencompassdatatransfermechanismstatus));
                    } catch (Throwable th) {
                        ErrorLogger.log("Error while getting Encompass Data Transfer Mechanism status data", th);
                    }
                    dataTransferTest.finishTest(z);
                    return;
                }
                Logger.warn("PerfSendGetDataTransfer", "Web Services are unavailable");
                return;
        }
    }

    public MultiActionRunnable(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }
}
