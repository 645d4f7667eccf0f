/*
 * Fetches unidentified ELD events for one device serial number from a REST endpoint and parses the
 * JSON reply into an event list. Events can optionally be marked as submitted. Events judged
 * complete get a geolocation built from their rule set, coordinates and time, and then the whole
 * list is saved through the default EldEventFacade. Download failures are passed to a
 * SelralinEventSync controller to be handled. DownloadTask wraps download(false) so it can run on
 * a scheduled executor, which it shuts down afterwards unless told to keep it.
 */
package app.selralin;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;

import app.data.compliance.EldEventFacade;
import client.api.internal.AppSettingsLoader;
import logging.Logger;
import app.eld.mandate.SelralinEventSync;
import app.logs.BaseController;
import app.logs.ProcessingException;
import app.state.SessionState;
import app.state.SettingsGroup;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class UnidentifiedEventDownloader {
    public final int timeoutMillis;
    public final boolean enableAddressLookup;
    public final String serialNumber;

    public UnidentifiedEventDownloader(AppSettingsLoader appSettingsLoader, String serialNumber) {
        // Without loaded settings this falls back to 600000 ms, which is ten minutes.
        this.timeoutMillis = appSettingsLoader.hasSettings() ? ((SettingsGroup) appSettingsLoader.settings).systemSettings.downloadHistoryInterval.intValue() : 600000;
        // Without loaded settings this defaults to false.
        this.enableAddressLookup = appSettingsLoader.hasSettings() ? ((SettingsGroup) appSettingsLoader.settings).systemSettings.selralinHistoryRepeatDownload.booleanValue() : false;
        this.serialNumber = serialNumber;
    }

    /**
     * Nothing happens when the serial number is null. With markEvents true, every downloaded event
     * is flagged submitted before it is saved.
     */
    public final void download(boolean markEvents) throws ProcessingException {
        String serial = this.serialNumber;
        if (serial != null) {
            // In this method the controller only turns download failures into ProcessingException
            // via HandleExceptionAndThrow.
            BaseController eventSync = new SelralinEventSync();

            EmployeeLogEldEventList eldEventList = null;
            try {
                RestWebServiceHelper restWebServiceHelper = new RestWebServiceHelper();
                String executeGet = restWebServiceHelper.executeGet(
                        RestWebServiceHelper.toMandateServiceUrl(String.format("%s/GetSelralinUnidentifiedEventsBySerialNumber/%s", restWebServiceHelper.baseUrl, serial)),
                        null
                );
                try {
                    // A JSON syntax error is logged here and leaves eldEventList null.
                    // Dereferencing it in the count log below then lands in the outer catch.
                    eldEventList = restWebServiceHelper.gsonPlain.fromJson(executeGet, EmployeeLogEldEventList.class);
                } catch (JsonSyntaxException e) {
                    ErrorLogger.logException(null, e);
                }
                ErrorLogger.log(String.format("Downloaded %s Unidentified Selralin Eld Events", eldEventList.getEldEvents().size()), false);
            } catch (Exception e2) {
                // Any failure in the request, parsing or logging goes here, with the operation
                // name and two message strings from resources.
                eventSync.HandleExceptionAndThrow(e2, SessionState.getString(R.string.downloadUnidentifiedELDEvents), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
            }

            List<EmployeeLogEldEvent> eldEvents = eldEventList.getEldEvents();
            EldEventFacade eldEventFacade = EldEventFacade.getDefault();
            for (EmployeeLogEldEvent eldEvent : eldEvents) {
                if (markEvents) {
                    eldEvent.setSubmitted(true);
                }
                // Only complete events get a geolocation. An empty result leaves the event's
                // existing value in place.
                if (GeneralUtilsKt.isEventComplete(eldEvent)) {
                    Date timestamp = eldEvent.getEventDateTime();

                    Double eldLatitude = eldEvent.getLatitude();
                    Double eldLongitude = eldEvent.getLongitude();

                    String geolocation = GeneralUtilsKt.createGeoLocation(eldEvent.getRuleSet(), eldLatitude, eldLongitude, timestamp);
                    if (!geolocation.isEmpty()) {
                        eldEvent.setGeolocation(geolocation);
                    }
                }
            }
            // The full list is saved, including incomplete events and any marked as submitted
            // above.
            eldEventFacade.saveEvents(eldEventList.getEldEvents());

        }
    }

    /**
     * Runnable for an executor that runs one download and may then shut the executor down.
     */
    public final class DownloadTask implements Runnable {
        public final boolean keepExecutorAlive;
        public final ScheduledThreadPoolExecutor executor;

        public DownloadTask(boolean keepAlive, ScheduledThreadPoolExecutor executorService) {
            this.keepExecutorAlive = keepAlive;
            this.executor = executorService;
        }

        @Override
        public final void run() {
            try {
                // Task runs always pass false, so they never mark events as submitted.
                UnidentifiedEventDownloader.this.download(false);
            } catch (ProcessingException e) {
                // The failure is logged and not rethrown, so the executor does not see it.
                Logger.logException("SelraLin", e, e.getMessage());
            } finally {
                // Only ProcessingException is caught, but this shutdown still runs after any
                // failed download, including one ended by a runtime exception.
                if (!this.keepExecutorAlive) {
                    this.executor.shutdown();
                }
            }
        }
    }
}
