/*
 * Asks the server whether the current user has pending diagnostic requests and, if so, uploads a
 * diagnostic pack for the mobile device built from the session state. Both steps need network,
 * checked once by the downloader and again by the dump presenter. Errors go to the HandleException
 * of whichever of those two objects is in scope, and the completion message is logged whether or
 * not anything was uploaded.
 */
package com.milafen.kmbapi.Synchronization;

import app.eld.mandate.DiagnosticRequestDownloader;
import app.eld.mandate.DumpPresenter;
import app.logs.LogSession;
import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.DiagnosticPackUploader;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.MobileDevice;

import java.io.IOException;

import org.joda.time.DateTime;

import responses.PendingDiagnosticRequestsResponse;

public class DiagnosticRequestSynchronizer extends AbstractBaseSynchronizer {

    public DiagnosticRequestSynchronizer() {
        super();
        // Same 900 seconds the base constructor already sets.
        syncIntervalSeconds = 15*60;    // Default to 15 minutes
    }

    @Override
    public final void runSync(DateTime currentTime) {
        setLastSyncTime(currentTime);

        // Stays false when the response is null or the download throws, so no upload is tried.
        boolean pendingRequest = false;
        DiagnosticRequestDownloader downloader = new DiagnosticRequestDownloader();
        if(downloader.getIsNetworkAvailable()) {
            LogSession currentUser = downloader.getCurrentUser();

            try {
            PendingDiagnosticRequestsResponse response = downloader.downloadPendingDiagnosticRequests(currentUser);
                if(response != null)
                    pendingRequest = response.hasPendingRequests;
            } catch(Exception e) {
                downloader.HandleException(e);
            }
            if(pendingRequest) {
                try {
                    DumpPresenter diagnosticDataDumper = new DumpPresenter();
                    if(diagnosticDataDumper.getIsNetworkAvailable()) {
                        try {
                            MobileDevice athenaMobileDevice = DumpPresenter.mobileDeviceOf(SessionState.getInstance());
                            DiagnosticPackUploader uploader = new DiagnosticPackUploader(null, athenaMobileDevice);
                            // Upload errors come back as a returned IOException rather than being
                            // thrown; null means none was reported.
                            IOException e = uploader.uploadDiagnosticPack();
                            if(e != null)
                                diagnosticDataDumper.HandleException(e);

                        } catch(Exception e) {
                            diagnosticDataDumper.HandleException(e);
                        }
                    }
                } catch(Exception e) {
                    // Catches failures from creating the dump presenter or checking its network,
                    // and routes them to the downloader's handler.
                    downloader.HandleException(e);
                }
            }
        }
        ErrorLogger.logMessage("SynchronizationManager - Did Complete Syncing Diagnostic Requests", true);
    }
}
