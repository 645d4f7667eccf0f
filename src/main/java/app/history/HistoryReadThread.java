/*
 * Reads a connected ELD's stored history on a background thread and then brings app state up to
 * date with it. It first checks the device's reference timestamps and replays reset events (code
 * 5) recorded after them. It then accumulates event history and error-time events (code 23) up to
 * the history end, and starts time accumulation. Next it loops over drive-period pages: each
 * page's DRIVESTART/DRIVEEND records are paired and validated, passed to the unassigned driving
 * controller, and used to move the reference timestamps forward. At the end it logs error totals,
 * runs the power compliance check, assigns unidentified sequence ids and signals the main looper.
 * Every device read first checks the shared SessionState.historyReadAborted flag and stops when it
 * is set.
 */
package app.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.milafen.kmb.DispatchRunnable;
import com.milafen.kmb.EobrService;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldEventComparator;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbui.R;

import compliance.PowerComplianceResetEventProcess;
import compliance.PowerComplianceResetHandler;

import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.EobrConfigController;
import controllers.ReadInterruptPolicy;
import app.eld.mandate.ReadPeriodTask;
import app.eld.mandate.RoutePositionSubmitter;
import app.eld.mandate.UnassignedDrivingPeriodController;

import app.datastore.ValueConsumer;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogDataProxy;

import eld.ClockState;
import app.eld.EobrDevice;
import app.eld.EobrReader;
import eld.ErrorTimeTracker;
import eld.HistoryReadEvent;
import app.eld.PowerErrorAccumulator;

import bluetooth.DeviceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import logging.Logger;

import app.logs.UnassignedPeriodState;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;
import org.joda.time.base.BaseDuration;

import app.recovery.EobrConnectionAwareRealtimeProcess;
import app.recovery.RealtimeProcess;

import protocol.DriveLocation;
import protocol.DriveRecord;
import protocol.DrivingData;
import app.eventlog.DutyEvent;
import app.rules.EventCode;
import app.eventlog.PurchaseList;
import app.eventlog.QueryResult;
import protocol.RecordType;
import protocol.ReferenceTimestamps;

import app.data.dao.EventQuery;

import realtime.RealtimeManager;

import app.rules.TimeZoneHolder;

import app.state.SessionState;

import app.timesync.DeviceTimeKeeper;

public class HistoryReadThread extends Thread {

    public final RoutePositionSubmitter driveLimits = new RoutePositionSubmitter();
    /**
     * Taken from the application context singleton when the thread is built; each validated
     * drive-period page is handed to its processUiData.
     */
    public final UnassignedDrivingPeriodController historyProcessor = ((AppContext) AppContext.getInstance()).getUnassignedDrivingPeriodController();
    /**
     * Executed once, when a history read finishes normally, and only while the diagnostics feature
     * flag is on.
     */
    public final ReadPeriodTask diagnosticsHandler = new ReadPeriodTask(new EobrDevice());
    /**
     * Merged across all pages of one read: hasMore is ORed in, and the last-driver-event fields
     * are overwritten by each page that reports one. The merged state is what gets published to
     * the reader's historyResultConsumer.
     */
    public final UnassignedPeriodState historyResult;
    /**
     * Stays null until the drive-period loop starts, then holds the start time of the most
     * recently requested page. While it is null, the closing accumulation passes in run are
     * skipped.
     */
    public Long lastReadTime;
    public final EobrReader eobrController;
    public final EobrService eobrService;

    public HistoryReadThread(EobrReader eobrController, EobrService eobrService) {
        new ArrayList<>();
        // Starts empty; run fills it page by page and never replaces it, so a published
        // HistoryReadEvent reflects every page read so far.
        historyResult = new UnassignedPeriodState();
        lastReadTime = null;
        this.eobrController = eobrController;
        this.eobrService = eobrService;
    }

    /**
     * Writes one timestamp to the device as its eobr, event and trip reference times, passing the
     * reader's current unidentified sequence id along unchanged. A zero timestamp is a no-op. The
     * reader's local reference is updated only when the device accepts the write, and any other
     * result is logged.
     */
    @SuppressLint("DefaultLocale")
    public final void setReferenceTimestamps(long timestamp) {
        // Zero means no usable time was found. For example, an empty page followed by a failed
        // last-driver-event read leaves referenceTime at 0, and nothing is written.
        if (timestamp == 0) {
            return;
        }
        Logger.debug("ReadDriveData", String.format("Reading history setting timestamps to %d", Long.valueOf(timestamp)));
        ReferenceTimestamps timestamps = new ReferenceTimestamps();
        timestamps.eobrTime = timestamp;
        timestamps.eventTime = timestamp;
        timestamps.tripTime = timestamp;
        // -1 is the value this code passes for fields it does not take from the argument, the same
        // value the sequence-id-only write at the end of run uses for every timestamp.
        timestamps.malfunctionTime = -1L;
        timestamps.diagnosticTime = -1L;
        EobrReader eobrReader = this.eobrController;
        // The record always carries a sequence id, so the reader's current one is read back and
        // sent as it is.
        timestamps.sequenceId = eobrReader.getUnidentifiedSeqId();
        DeviceService deviceService = EobrReader.device;
        // With no device, the result is 10, the same code that run maps to the OFFLINE state.
        int result = deviceService != null ? deviceService.writeReferenceTimestamps(timestamps) : 10;
        if (result == 0) {
            try {
                // The local copy is updated only after the device confirmed the write. An
                // exception here is swallowed so that it cannot abort the history read that called
                // this method.
                eobrReader.setReferenceTimestamp(timestamps.eventTime);
            } catch (Exception ignored) {
            }
        }
        if (result != 0) {
            ErrorLogger.log(String.format("ReadDriveData failed to set reference timestamps to %d with code %d", Long.valueOf(timestamp), Integer.valueOf(result)), false);
        }
    }

    @Override
    public final void run() {
        // Cleared at the start so that an abort left over from an earlier read does not stop this
        // one. It is cleared again just before run returns.
        SessionState.getInstance().historyReadAborted = false;
        // run only works on an EobrHistoryReadThread instance, because the cast throws for any
        // other object. The accumulators and reset process it uses come from that subclass.
        EobrHistoryReadThread self = (EobrHistoryReadThread) this;
        if (EobrReader.getInstance().connectionState == EobrReader.ConnectionState.FIRMWAREUPDATE) {
            try {
                // During a firmware update, the read waits for session initialisation. If the wait
                // is interrupted, the flag is restored and the read goes on without waiting
                // further.
                SessionState.initLatch.await();
            } catch (InterruptedException unused) {
                Thread.currentThread().interrupt();
            }
        }
        EobrReader eobrReader = self.eobrController;
        BaseBundle bundle = eobrReader.getEventBundle();
        Context context = self.eobrService;
        // A return code of 0 means the reference timestamps could be read. Any other code skips
        // the whole read: 10 sets OFFLINE and everything else sets DEVICEFAILURE.
        int returnCode = bundle.getInt(context.getString(R.string.rc));
        HistoryAccumulator timeAccumulator = self.timeAccumulator;
        EventHistoryAccumulator eventAccumulator = self.eventAccumulator;
        if (returnCode == 0) {
            // The +1 makes every read start strictly after the stored reference. For example, a
            // reference of 1000 starts reading at 1001.
            long start = bundle.getLong(context.getString(R.string.eventreftime)) + 1L;

            // Replay the power compliance reset events recorded since the reference timestamp
            Long resetTime = start;
            PowerComplianceResetEventProcess resetProcess = self.resetEventProcess;
            Logger.debug("readResetData", String.format("PowerComplianceResetEventProcess.readResetData(%d)", resetTime));
            // A reference of 0 gives a start of 1, which fails this guard, so the reset replay is
            // skipped and logged instead.
            if (resetTime > 1L) {
                // Each pass asks for the next code-5 record from timecode. A found record is
                // passed to PowerComplianceResetHandler and the next pass starts 1 ms after it. A
                // failed read, a zero source type, a thrown error or an abort sets the next time
                // to 0, which ends the loop.
                while (true) {
                    long timecode = resetTime;
                    Logger.debug("readNextResetRecord", String.format("PowerComplianceResetEventProcess.readNextErrorRecord(%d)", Long.valueOf(timecode)));
                    boolean aborted = SessionState.getInstance().historyReadAborted;
                    EobrReader resetReader = resetProcess.eobrReader;
                    long nextResetTime;
                    if (!aborted) {
                        EventCode[] eventTypes = {new EventCode(5)};
                        QueryResult<DutyEvent> result = EobrReader.readRecords(timecode, eventTypes);
                        DutyEvent record = result.payload;
                        // A record whose source type is 0 is treated the same as no record at all.
                        if (result.code == 0 && record.sourceType != 0) {
                            try {
                                Logger.info("c", String.format("Found event %s at %s - data %d", new EventCode(record.eventType).getDescription(), record.getTimestamp(), Integer.valueOf(record.eventValue)));
                                int eventType = record.eventType;
                                if (eventType == 5) {
                                    if (eventType != 5) {
                                        ErrorLogger.log("c".concat("  processResetEvent()- Bad Reset Event "), false);
                                    } else {
                                        PowerComplianceResetHandler.recordReset(record.getTimestamp());
                                    }
                                }
                                // Stepping 1 ms past the record's own timestamp keeps the next
                                // query from returning the same record. For example, a record at
                                // 5000 makes the next query start at 5001.
                                nextResetTime = record.timestamp + 1L;
                            } catch (Throwable e) {
                                Logger.error("UnhandledCatch", e, String.format("Failed to process event record type %s", new EventCode(record.eventType).getDescription()));
                                nextResetTime = 0L;
                            }
                        } else {
                            nextResetTime = 0L;
                        }
                    } else {
                        // An abort puts the reader back ONLINE before the loop ends, so the
                        // connection does not stay in a history-reading state.
                        resetReader.transitionState(EobrReader.ConnectionState.ONLINE, "readNextResetRecord: history read aborted");
                        nextResetTime = 0L;
                    }
                    resetTime = nextResetTime;
                    if (resetTime <= 0L) {
                        break;
                    }
                }
            } else {
                ErrorLogger.log("Skipping readResetData; ELD has no ref timestamp.", false);
            }

            // The value returned here is kept, and it becomes the lower bound of the second event
            // accumulation pass near the end of run.
            self.eventHistoryStart = eventAccumulator.accumulate(start, null);
            long end = self.historyEndTime.getMillis();
            // Error history is read only when the start lies before the history end time from the
            // subclass. Otherwise this section is skipped.
            if (start < end) {
                TimeZoneHolder tz = SessionState.getInstance().getCurrentUser().ruleSet;
                long time = EmployeeLogEldUtils.toTimeZone(new Date(start), tz).getTime();
                // The start is converted to the current user's rule-set time zone. If that
                // conversion gives zero or less, the raw start is used instead.
                Long errorFrom = time > 0L ? time : start;
                Long errorTo = end;

                // Accumulate the error time recorded between the reference timestamp and the end of history
                ErrorHistoryFromRefTimestampAccumulator errorAccumulator = self.errorHistoryAccumulator;
                Logger.debug("ReadHistory", String.format("ErrorHistoryFromRefTimestampAccumulator.readErrorData(%d, %d)", errorFrom, errorTo));
                if (errorFrom > 1L) {
                    ErrorTimeTracker tracker;
                    // Works the same way as the reset loop but for code 23. It also stops when a
                    // record lies at or after errorTo, or when the next time passes errorTo.
                    while (true) {
                        long timecode = errorFrom;
                        long limit = errorTo;
                        Logger.debug("ReadHistory", String.format("ErrorHistoryFromRefTimestampAccumulator.readNextErrorRecord(%d)", Long.valueOf(timecode)));
                        boolean aborted = SessionState.getInstance().historyReadAborted;
                        tracker = errorAccumulator.errorTimeTracker;
                        EobrReader errorReader = errorAccumulator.eobrReader;
                        long nextErrorTime;
                        if (!aborted) {
                            EventCode[] eventTypes = {new EventCode(23)};
                            QueryResult<DutyEvent> result = EobrReader.readRecords(timecode, eventTypes);
                            DutyEvent record = result.payload;
                            if (result.code == 0 && record.sourceType != 0 && record.timestamp < limit) {
                                try {
                                    Logger.info("ErrorHistRefTimeAccum", String.format("Found event %s at %s - data %d", new EventCode(record.eventType).getDescription(), record.getTimestamp(), Integer.valueOf(record.eventValue)));
                                    int eventType = record.eventType;
                                    if (eventType == 23) {
                                        // Each code-23 record is added to the error time tracker.
                                        // Any other event type is only logged.
                                        tracker.addRecord(record);
                                    } else {
                                        Logger.warn("ErrorHistRefTimeAccum", String.format("Encountered unexpected event %d", Integer.valueOf(eventType)));
                                    }
                                    nextErrorTime = record.timestamp + 1L;
                                } catch (Throwable e) {
                                    Logger.error("UnhandledCatch", e, String.format("Failed to accumulate error time for event record type %s", new EventCode(record.eventType).getDescription()));
                                    nextErrorTime = 0L;
                                }
                            } else {
                                nextErrorTime = 0L;
                            }
                        } else {
                            errorReader.transitionState(EobrReader.ConnectionState.ONLINE, "readIgnitionData: history read aborted");
                            nextErrorTime = 0L;
                        }
                        errorFrom = nextErrorTime;
                        if (errorFrom <= 0L || errorFrom > errorTo) {
                            break;
                        }
                    }
                    // The tracker is finished however the loop ended, whether by running out of
                    // records, by a read failure or by an abort. tracker is always assigned,
                    // because the loop body runs at least once.
                    tracker.finish();
                } else {
                    ErrorLogger.log("Skipping ErrorHistoryFromRefTimestampAccumulator; ELD has no ref timestamp.", false);
                }
            }

            ClockState clockState = timeAccumulator.clockState;
            // Time accumulation starts at UTC midnight of the clock's last update. For example, a
            // last update at 15:30 UTC gives a start of 00:00 UTC on that day.
            self.timeHistoryStart = timeAccumulator.accumulate(clockState.lastUpdate.withZone(DateTimeZone.UTC).withTimeAtStartOfDay().getMillis(), null);
            // Connection-aware realtime processes are told about the connection only after the
            // reset, event, error and time passes above have run.
            for (RealtimeProcess realtimeProcess : RealtimeManager.getInstance().realtimeProcesses) {
                if (realtimeProcess instanceof EobrConnectionAwareRealtimeProcess) {
                    ((EobrConnectionAwareRealtimeProcess) realtimeProcess).onEobrConnect();
                }
            }

            // The reference bundle is read again here. A nonzero code skips the drive-period read,
            // with 10 mapping to OFFLINE and any other code to DEVICEFAILURE.
            BaseBundle referenceBundle = eobrReader.getEventBundle();
            int referenceCode = referenceBundle.getInt(context.getString(R.string.rc));
            if (referenceCode == 0) {
                long nextTime = referenceBundle.getLong(context.getString(R.string.eventreftime)) + 1L;
                // Each pass reads one page of drive periods starting at nextTime. The loop
                // continues while the processor reports more pages, and it ends when nextTime is
                // set to 0.
                while (true) {
                    // lastReadTime is updated with each page's start time, so after the loop it
                    // holds the start of the last page requested.
                    self.lastReadTime = nextTime;
                    boolean interruptEnabled = SessionState.getInstance().getFeatureFlags().isReadInterruptEnabled();
                    boolean firmwareUpdate = EobrReader.getInstance().connectionState == EobrReader.ConnectionState.FIRMWAREUPDATE;
                    boolean aborted = SessionState.getInstance().historyReadAborted;
                    UnassignedPeriodState historyResult = self.historyResult;
                    // A page is read only when the read is not aborted, no firmware update is
                    // running, and, while the read-interrupt feature is on, the interrupt policy
                    // does not ask to stop.
                    if (!aborted && (!interruptEnabled || !ReadInterruptPolicy.shouldInterrupt()) && !firmwareUpdate) {
                        // The submit interval is multiplied by 60 and narrowed to a short. For
                        // example, an interval of 5 becomes 300.
                        short submitInterval = (short) (RoutePositionSubmitter.getSubmitInterval() * 60);
                        DeviceService deviceService = EobrReader.device;
                        DrivingData drivingData = new DrivingData();
                        ArrayList<DriveRecord> records = new ArrayList<>();
                        Logger.debug("EobrReader", String.format("Loading driving periods from %d", Long.valueOf(nextTime)));
                        int readCode;
                        if (deviceService != null) {
                            QueryResult<DrivingData> readResult = deviceService.readRecords(RecordType.DRIVEPERIOD, nextTime, submitInterval);
                            int resultCode = readResult.code;
                            // A successful read that returns no records leaves readCode at 0 with
                            // an empty list. The read then ends as finished, with lastEventTime
                            // set to 0.
                            if (resultCode == 0 && readResult.payload.records.size() > 0) {
                                drivingData = readResult.payload;
                                boolean pastEnd = false;
                                for (DriveRecord record : drivingData.records) {
                                    Logger.debug("Tag", String.format("EobrReader.GetDrivingPeriod.GetDriveData: location.eventType: %d", Integer.valueOf(record.eventType), Integer.valueOf(record.status)));
                                    // Collection stops at the first record with event type 0 whose
                                    // timecode is later than the page end time, and that record
                                    // and every record after it are dropped.
                                    if (record.eventType == 0 && record.location.timecode > drivingData.endTime) {
                                        pastEnd = true;
                                        break;
                                    }
                                    records.add(record);
                                }
                                // readDrivingPeriods is called only when no past-end record was
                                // seen and exactly 6 records were collected. In every other case
                                // the code from the first read is kept.
                                if (!pastEnd && records.size() == 6) {
                                    readCode = EobrReader.readDrivingPeriods(records, drivingData.startTime, drivingData.endTime, submitInterval);
                                } else {
                                    readCode = resultCode;
                                }
                            } else {
                                readCode = resultCode;
                            }
                        } else {
                            readCode = 10;
                        }
                        // The collected list replaces the page's records even when reading failed,
                        // so drivingData never holds the records beyond the cut.
                        drivingData.records = records;

                        if (readCode == 0) {
                            UnassignedDrivingPeriodController processor = self.historyProcessor;
                            ArrayList<DriveRecord> allRecords = new ArrayList<>(records);

                            // Pair each DRIVESTART with the DRIVEEND that follows it
                            HashMap<DriveRecord, Pair<DriveRecord, DriveRecord>> drivePeriods = new HashMap<>();
                            DriveRecord driveStart = null;
                            for (DriveRecord record : allRecords) {
                                int eventType = record.eventType;
                                if (eventType == 17) {
                                    if (driveStart != null && drivePeriods.containsKey(driveStart)) {
                                        drivePeriods.remove(driveStart);
                                        ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - Consecutive DRIVESTART record detected - %s", driveStart), false);
                                    }
                                    drivePeriods.put(record, new Pair<>(record, null));
                                    driveStart = record;
                                } else if (eventType == 5 || eventType == 18) {
                                    if (driveStart != null && drivePeriods.containsKey(driveStart)) {
                                        Pair<DriveRecord, DriveRecord> pair = drivePeriods.get(driveStart);
                                        Objects.requireNonNull(pair);
                                        if (pair.second == null) {
                                            drivePeriods.put(driveStart, new Pair<>(driveStart, record));
                                        }
                                    } else {
                                        ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - Consecutive DRIVEEND record detected - %s", record), false);
                                    }
                                    // Clearing the open start after any close means a second close
                                    // in a row is logged as invalid.
                                    driveStart = null;
                                }
                            }

                            // A closed pair is kept only when both records have locations, neither
                            // time is later than now in UTC, neither timecode is 0, and its
                            // duration is at least 0 and under 86,400,000 ms. A pair with a
                            // missing location is dropped without a log entry.
                            HashMap<DriveRecord, DriveRecord> validPeriods = new HashMap<>();
                            for (Map.Entry<DriveRecord, Pair<DriveRecord, DriveRecord>> entry : drivePeriods.entrySet()) {
                                DriveRecord first = entry.getValue().first;
                                DriveRecord second = entry.getValue().second;
                                if (first != null && second != null) {
                                    DriveLocation startLocation = first.location;
                                    if (startLocation != null) {
                                        DriveLocation endLocation = second.location;
                                        if (endLocation != null) {
                                            long startTime = startLocation.timecode;
                                            long endTime = endLocation.timecode;
                                            long now = new DateTime(DateTimeZone.UTC).getMillis();
                                            if (startTime > now) {
                                                ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - DRIVESTART cannot be in the future - %s", first), false);
                                            } else if (endTime > now) {
                                                ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - DRIVEEND cannot be in the future - %s", second), false);
                                            } else if (first.location.timecode == 0L) {
                                                ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - DRIVESTART Timecode cannot be 0 - %s", first), false);
                                            } else if (second.location.timecode == 0L) {
                                                ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - DRIVEEND Timecode cannot be 0 - %s", second), false);
                                            } else {
                                                long duration = endTime - startTime;
                                                if (duration < 0L) {
                                                    ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - DRIVESTART cannot be greater than DRIVEEND - DRIVESTART: %s - DRIVEEND: %s", first, second), false);
                                                } else if (duration >= 86400000L) {
                                                    // 24 hours
                                                    ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - Drive period cannot be greater than 24 hours - DRIVESTART: %s - DRIVEEND: %s", first, second), false);
                                                } else {
                                                    if (duration == 0L) {
                                                        // A zero-length period is kept, but its end record
                                                        // is moved one minute later in place. For example,
                                                        // an end time of 60,000 ms becomes 120,000 ms.
                                                        BaseDateTime corrected = new DateTime(endTime).plusMinutes(1);
                                                        second.location.timecode = corrected.getMillis();
                                                        ErrorLogger.log("validateHistoricalDriveData - Correction - DRIVESTART cannot be same time as DRIVEEND", false);
                                                    }
                                                    validPeriods.put(first, second);
                                                }
                                            }
                                        }
                                    }
                                } else if (first != null) {
                                    DriveLocation startLocation = first.location;
                                    if (startLocation != null) {
                                        long startTime = startLocation.timecode;
                                        long now = new DateTime(DateTimeZone.UTC).getMillis();
                                        if (first.location.timecode == 0L) {
                                            ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - DRIVESTART Timecode cannot be 0 - %s", first), false);
                                        } else {
                                            long elapsed = now - startTime;
                                            if (elapsed < 0L) {
                                                ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - DRIVESTART cannot be in the future - DRIVESTART: %s", first), false);
                                            } else if (elapsed >= 86400000L) {
                                                ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - Open drive period cannot be greater than 24 hours - DRIVESTART: %s", first), false);
                                            } else {
                                                validPeriods.put(first, null);
                                            }
                                        }
                                    }
                                }
                            }

                            // Keep only records of valid drive periods and other records with a usable timecode
                            ArrayList<DriveRecord> validRecords = new ArrayList<>();
                            for (DriveRecord record : allRecords) {
                                int eventType = record.eventType;
                                if (eventType != 5 && eventType != 17 && eventType != 18) {
                                    DriveLocation location = record.location;
                                    if (location != null && location.timecode <= 0L) {
                                        ErrorLogger.log(String.format("validateHistoricalDriveData - Invalid - Timecode cannot be 0 - %s", record), false);
                                        continue;
                                    }
                                    validRecords.add(record);
                                    continue;
                                }
                                if (!validPeriods.containsKey(record) && !validPeriods.containsValue(record)) {
                                    continue;
                                }
                                validRecords.add(record);
                            }
                            drivingData.records = validRecords;

                            long lastEventTime;
                            boolean finished;
                            // This check uses the collected list from before validation, while
                            // processUiData receives the validated list. If the processor gives no
                            // last driver event, the page end time is used as the last event time.
                            if (records.size() > 0) {
                                UnassignedPeriodState processed = processor.processUiData(drivingData);
                                historyResult.hasMore = historyResult.hasMore || processed.hasMore;
                                if (processed.lastDriverEventTime != null) {
                                    lastEventTime = processed.lastDriverEventTime.getTime();
                                    historyResult.lastDriverEventTime = processed.lastDriverEventTime;
                                    historyResult.lastDriverEventCode = processed.lastDriverEventCode;
                                    historyResult.lastDriverEventData = processed.lastDriverEventData;
                                    historyResult.lastDriverEventSource = processed.lastDriverEventSource;
                                } else {
                                    lastEventTime = drivingData.endTime;
                                }
                                // When more pages remain, the next page starts 1 ms after this
                                // page's end, and the reference timestamps are moved to
                                // lastEventTime, which saves progress after every page.
                                if (processed.hasMore) {
                                    nextTime = drivingData.endTime + 1L;
                                    finished = false;
                                } else {
                                    finished = true;
                                }
                            } else {
                                lastEventTime = 0L;
                                finished = true;
                            }

                            // When the read finishes, the last driver event (code 21) is read. If
                            // the eobr, event and trip references are all earlier than that event,
                            // the new reference is the later of that event and lastEventTime.
                            // Otherwise the device's event reference is written back unchanged.
                            // For example, references of 100, 100 and 100 with an event at 500 and
                            // a lastEventTime of 400 give a new reference of 500.
                            if (finished) {
                                DutyEvent lastDriverEvent = new DutyEvent();
                                int lastEventCode = EobrReader.addEventRequest(lastDriverEvent, new EventCode(21));
                                long referenceTime;
                                if (lastEventCode == 0) {
                                    BaseBundle timestampBundle = eobrReader.getEventBundle();
                                    long eobrRefTime = timestampBundle.getLong(context.getString(R.string.eobrreftime));
                                    referenceTime = timestampBundle.getLong(context.getString(R.string.eventreftime));
                                    long tripRefTime = timestampBundle.getLong(context.getString(R.string.tripreftime));
                                    long lastDriverEventTime = lastDriverEvent.timestamp;
                                    if (eobrRefTime < lastDriverEventTime && referenceTime < lastDriverEventTime && tripRefTime < lastDriverEventTime) {
                                        if (lastDriverEventTime > lastEventTime) {
                                            lastEventTime = lastDriverEventTime;
                                        }
                                        referenceTime = lastEventTime;
                                    }
                                } else {
                                    ErrorLogger.log(String.format("ReadDriveData failed to get last driver event with code %d", Integer.valueOf(lastEventCode)), false);
                                    // If the last driver event cannot be read, the reference falls
                                    // back to lastEventTime. This may be 0, in which case
                                    // setReferenceTimestamps writes nothing.
                                    referenceTime = lastEventTime;
                                }
                                self.setReferenceTimestamps(referenceTime);
                                if (SessionState.getInstance().getFeatureFlags().isDiagnosticsEnabled()) {
                                    self.diagnosticsHandler.execute();
                                }
                                ValueConsumer<HistoryReadEvent> historyResultConsumer = eobrReader.historyResultConsumer;
                                if (historyResultConsumer != null) {
                                    // The merged result is published before the reader goes
                                    // ONLINE, and the completion task runs on a new thread so that
                                    // this thread can finish its closing steps.
                                    historyResultConsumer.accept(new HistoryReadEvent(historyResult));
                                }
                                eobrReader.transitionState(EobrReader.ConnectionState.ONLINE, "ReadAndPublishHistoricalGen2Records: back online");
                                HistoryCompletionTask completionTask = new HistoryCompletionTask();
                                new Thread(completionTask).start();
                                nextTime = 0L;
                            } else {
                                self.setReferenceTimestamps(lastEventTime);
                            }
                        } else {
                            // A failed page read sets OFFLINE and passes a failure record, stamped
                            // with the device time keeper's current time, to the reader. It then
                            // ends the loop without moving the reference timestamps.
                            eobrReader.transitionState(EobrReader.ConnectionState.OFFLINE, String.format("ReadDriveData: GetDrivingData failed with return code '%s'", Integer.valueOf(readCode)));
                            DutyEvent failureRecord = new DutyEvent();
                            failureRecord.timestamp = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate().getTime();
                            eobrReader.handleReadFailure(readCode, failureRecord, true);
                            nextTime = 0L;
                        }
                    } else {
                        // This branch runs when the read was aborted, interrupted by policy or
                        // stopped by a firmware update. The partial result is published only when
                        // the interrupt feature is on or a firmware update is running, which
                        // includes a plain abort while the feature is on. The reader is set ONLINE
                        // in every case.
                        if (interruptEnabled || firmwareUpdate) {
                            ValueConsumer<HistoryReadEvent> historyResultConsumer = eobrReader.historyResultConsumer;
                            if (historyResultConsumer != null) {
                                historyResultConsumer.accept(new HistoryReadEvent(historyResult));
                            }
                        }
                        eobrReader.transitionState(EobrReader.ConnectionState.ONLINE, "ReadDriveData: history read aborted");
                        nextTime = 0L;
                    }

                    // When the loop ends, the latest record of each tracked type except code 5 is
                    // requested. Each failure clears the list built so far, and the snapshot is
                    // stored only if the final request returned 0. For example, with types A, B
                    // and C, if B fails and C succeeds, only C is stored. With nothing requested,
                    // statusCode stays 10 and nothing is stored.
                    if (nextTime == 0L) {
                        // Capture the latest record of each tracked event type
                        ArrayList<DutyEvent> lastEvents = new ArrayList<>();
                        EobrReader.getInstance();
                        List<EventCode> trackedTypes = PurchaseList.priorityOrder;
                        int statusCode = 10;
                        for (EventCode eventType : trackedTypes) {
                            if (eventType.code != 5) {
                                DutyEvent record = new DutyEvent();
                                statusCode = EobrReader.addEventRequest(record, eventType);
                                if (statusCode == 0) {
                                    lastEvents.add(record);
                                    continue;
                                }
                                lastEvents.clear();
                            }
                        }
                        EobrReader.checkReturnCode(statusCode);
                        if (statusCode == 0) {
                            SessionState.getInstance().clockHolder = new PurchaseList(lastEvents);
                        }
                        break;
                    }
                }
            } else {
                eobrReader.transitionState(referenceCode == 10 ? EobrReader.ConnectionState.OFFLINE : EobrReader.ConnectionState.DEVICEFAILURE, String.format("ReadDriveData: ReadReferenceTimestamp() bad return code '%d'", Integer.valueOf(referenceCode)));
            }
        } else {
            eobrReader.transitionState(returnCode == 10 ? EobrReader.ConnectionState.OFFLINE : EobrReader.ConnectionState.DEVICEFAILURE, String.format("ReadDriveData: ReadReferenceTimestamp() bad return code '%d'", Integer.valueOf(returnCode)));
        }

        if (!SessionState.getInstance().historyReadAborted) {
            Long eventHistoryStart = self.eventHistoryStart;
            // The second event pass covers the span from the first pass's start up to the last
            // page requested. It is skipped after an abort or when there is no such span.
            if (eventHistoryStart != null && self.lastReadTime != null && eventHistoryStart < self.lastReadTime) {
                eventAccumulator.accumulate(self.eventHistoryStart, self.lastReadTime);
            }
        }
        if (!SessionState.getInstance().historyReadAborted && self.eventHistoryStart != null && self.lastReadTime != null && self.timeHistoryStart < self.lastReadTime) {
            // The time accumulator gets the same closing pass, from its own start up to
            // lastReadTime.
            timeAccumulator.accumulate(self.timeHistoryStart, self.lastReadTime);
        }
        // a tracker no realtime process has started yet has accumulated nothing
        BaseDuration engineSyncError = SessionState.getInstance().engineSyncErrorAccumulator != null ? SessionState.getInstance().engineSyncErrorAccumulator.getElapsed() : org.joda.time.Duration.ZERO;
        BaseDuration gpsError = SessionState.getInstance().positionErrorAccumulator != null ? SessionState.getInstance().positionErrorAccumulator.getElapsed() : org.joda.time.Duration.ZERO;
        // Durations are converted to whole seconds by integer division, so 1999 ms is logged as 1
        // second.
        String format = String.format(Locale.getDefault(), "Detected %d seconds accumulated engine sync error time and %d seconds accumulated GPS error time.", Long.valueOf(engineSyncError.getMillis() / 1000L), Long.valueOf(gpsError.getMillis() / 1000L));
        Logger.debug("EobrService", format);
        ErrorLogger.log(format, false);
        // With no sync state, a fresh accumulator is logged in its place. Engine-on time and
        // odometer distance are logged as 0 when their availability flags are off.
        PowerErrorAccumulator powerErrorAccumulator = SessionState.getInstance().syncState != null ? SessionState.getInstance().syncState : new PowerErrorAccumulator(new DateTime());
        // Kilometres are divided by 1.609344 to give miles, and GPS metres are divided by 1000
        // first. For example, 1609.344 m is logged as 1.0 mile.
        String format2 = String.format(Locale.getDefault(), "Power Compliance Malfunction:  Detected %d seconds accumulated engine on time, %f accumulated odometer miles, and %f accumulated gps miles.",
                Integer.valueOf(powerErrorAccumulator.engineOnAvailable ? powerErrorAccumulator.engineOnTimeJumpSeconds : 0),
                Float.valueOf(powerErrorAccumulator.odometerAvailable ? powerErrorAccumulator.odometerJumpKm / 1.609344F : 0.0F),
                Float.valueOf(powerErrorAccumulator.gpsJumpMeters / 1000.0F / 1.609344F));
        Logger.debug("EobrService", format2);
        ErrorLogger.log(format2, false);
        EmployeeLogEldMandateController mandateController = ((AppContext) AppContext.getInstance()).getEmployeeLogEldMandateController();
        // Anything the check throws, including a failure reading the clock holder's events, is
        // logged and does not stop the steps that follow.
        try {
            mandateController.checkPowerComplianceDiagnostic(eobrReader, SessionState.getInstance().currentLog, ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).getClock(), SessionState.getInstance().clockHolder.getEvents());
        } catch (Throwable th) {
            Logger.debug("ReadHistoryThread", String.format("Error while checking for Ignition Power Compliance Data Diagnostic: %s", th.getMessage()));
            ErrorLogger.log(String.format("Error while checking for Ignition Power Compliance Data Diagnostic: %s", th.getMessage()), false);
        }
        String versionName = eobrReader.getDeviceSerialNumber(); // the ELD's serial: the events' EobrSerialNumber, its configuration's key
        // Events stored under this device's serial number are loaded and sorted, so that ids are
        // handed out in the order set by the comparator.
        EmployeeLogDataProxy eventDao = EldEventFacade.getDefault().getEventStore();
        String[] queryArgs = {versionName};
        ArrayList events = eventDao.queryList(EventQuery.EVENTS_BY_SERIAL, queryArgs);
        if (events.size() > 0) {
            EldEventFacade eventFacade = EldEventFacade.getDefault();
            Collections.sort(events, new EmployeeLogEldEventComparator());
            ErrorLogger.log(String.format("EmployeeLogEldMandateController UpdateUnidentifiedSequenceIds:: starting UnidentifiedSequenceId: %s", Integer.valueOf(mandateController.getSequenceSettings().getUnidentifiedSequenceId())), false);
            for (EmployeeLogEldEvent event : (ArrayList<EmployeeLogEldEvent>) events) {
                // Only events marked -3 are changed. With unidentified sequences enabled, each one
                // gets the settings' id plus one. With them disabled, each is marked -2. Each
                // changed event is saved back without any further condition.
                if (event.getUnidentifiedSequenceId() == -3) {
                    if (mandateController.getSequenceSettings().isUnidentifiedSequenceEnabled()) {
                        new EobrConfigController();
                        EobrConfiguration configuration = EobrConfigController.loadConfiguration(versionName);
                        int sequenceId = mandateController.getSequenceSettings().getUnidentifiedSequenceId();
                        if (mandateController.getSequenceSettings().isUnidentifiedSequenceEnabled()) {
                            sequenceId++;
                            mandateController.getSequenceSettings();
                            EobrReader.getInstance();
                            DeviceService deviceService = EobrReader.device;
                            if (deviceService != null) {
                                // Ids wrap after 65535, so an incoming 65535 becomes 65536 and
                                // then 0. The wrap and the device write happen only when a device
                                // is present.
                                if (sequenceId > 65535) {
                                    sequenceId = 0;
                                }
                                // Every timestamp is sent as -1 here, so the write carries only
                                // the new sequence id.
                                ReferenceTimestamps timestamps = new ReferenceTimestamps();
                                timestamps.eobrTime = -1L;
                                timestamps.eventTime = -1L;
                                timestamps.tripTime = -1L;
                                timestamps.malfunctionTime = -1L;
                                timestamps.diagnosticTime = -1L;
                                timestamps.sequenceId = sequenceId;
                                deviceService.writeReferenceTimestamps(timestamps);
                            }
                            Logger.debug("EobrReader", String.format("setEobrUnidentifiedSequenceId: %s", Integer.valueOf(sequenceId)));
                            // The new id is also stored in the device configuration loaded by
                            // serial number, whether or not a device was present for the write.
                            configuration.setUnidentifiedSequenceId(sequenceId);
                            new EobrConfigController();
                            EobrConfigController.storeConfiguration(configuration);
                        }
                        if (sequenceId > -1) {
                            event.setUnidentifiedSequenceId(sequenceId);
                        }
                    } else {
                        event.setUnidentifiedSequenceId(-2);
                    }
                    eventFacade.updateEvent(event, false);
                }
            }
            ErrorLogger.log(String.format("EmployeeLogEldMandateController UpdateUnidentifiedSequenceIds:: ending UnidentifiedSequenceId: %s", Integer.valueOf(mandateController.getSequenceSettings().getUnidentifiedSequenceId())), false);
        }
        // The reading flag and the abort flag are cleared before the dispatch is posted, so the
        // main looper sees the read as already over.
        EobrService.setReadingHistory(false);
        SessionState.getInstance().historyReadAborted = false;
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(self, 2));
    }
}
