/*
 * Wraps one active ELD device link, held in the companion's static device field, behind a single
 * reader created lazily by getInstance, and tracks its connection state. connectTo builds a
 * DeviceService for the configured model, moves to OFFLINE, connects and initializes it through
 * connectAndInit, applies any pending configuration and moves to ONLINE. transitionState logs each
 * state change, runs failure and exemption handling, and notifies the owner and the registered
 * listeners. Many device reads and commands return the device's return code, or a Bundle carrying
 * it under "rc", use 10 when no device is set, and pass codes through checkReturnCode, which
 * disconnects the device on 10 or 255. A bound background service takes reset, disconnect, update
 * and state messages through messenger, and the event reference time stored per unit id sets where
 * history and drive-period reads begin.
 */
package app.eld

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import app.cache.DataCache
import app.data.dao.EobrConfigJsonReader
import app.data.compliance.Repository
import app.datastore.TripListener
import app.datastore.EventCallback
import app.datastore.LogEventHandler
import app.device.DeviceModel
import app.eld.mandate.LogEntryController
import app.eld.mandate.EobrConfigController
import app.eld.mandate.FailureController
import app.error2.ErrorCode10Exception
import app.error2.ErrorCodeException
import app.eventlog.Counter
import app.eventlog.DutyEvent
import app.rules.EventCode
import app.eventlog.EventReading
import app.eventlog.EventRecord
import app.eventlog.HistogramMode
import app.eventlog.HistoricalRecord
import app.eventlog.HosDataRecord
import app.eventlog.IntRange
import app.eventlog.LogSaver
import app.eventlog.QueryResult
import app.eventlog.RequestType
import app.eventlog.StatusRecordMotionSetting
import logging.Logger
import app.rules.DutyType
import app.rules.EngineStatus
import app.logs.ExemptionRuleResolver
import app.logs.ProcessingException
import app.state.SessionState
import app.storage.CacheStore
import app.sync.SyncScheduler
import app.timesync.DeviceTimeKeeper
import bluetooth.BluetoothConnection
import bluetooth.ConnectedEldDevice
import bluetooth.DeviceService
import bluetooth.DeviceSettings
import bluetooth.SelralinAdapterHolder
import bluetooth.TetheredEobr
import bluetooth.IxlanorEldDevice
import com.milafen.kmb.DeferredRunnable
import com.milafen.kmb.DispatchRunnable3
import com.milafen.kmb.EventActionRunnable
import com.milafen.kmb.RodsEntryBase
import com.milafen.kmb.share.BaseActivity
import com.milafen.kmbapi.R
import com.milafen.kmbapi.Synchronization.TimingComplianceSynchronizer
import com.milafen.kmbapi.controller.utility.DateFormats
import com.milafen.kmbapi.controller.utility.ErrorLogger
import com.milafen.kmbapi.eldCommunication.selralin.SelralinConnection
import com.milafen.kmbapi.kmbeobr.StatusBuffer
import com.milafen.kmbapi.proxydata.EmployeeLog
import com.milafen.kmbapi.proxydata.EobrConfiguration
import java.util.Calendar
import java.util.Date

class EobrReader : ReaderListener {
    /**
     * notifyListeners, showExemptionPrompt and dismissContinueInDriving cast this owner to
     * RodsEntryBase.EobrEventHandler, so any other TripListener set here makes those calls throw
     * ClassCastException. While it is null, those three methods and updateLogMode do nothing.
     */
    @JvmField
    var owner: TripListener? = null
    @JvmField
    var eventCallback: EventCallback? = null
    @JvmField
    var logEventHandler: LogEventHandler? = null
    /** The duty screen's location listener and status listener (RodsEntryBase sets them). */
    @JvmField
    var logListener: app.datastore.ValueConsumer<EventSourceHolder>? = null
    @JvmField
    var statusListener: app.datastore.StatusListener? = null
    @JvmField
    val scheduler = Any()
    /**
     * Settings cache that ensureDeviceSet fills and connectTo clears after a successful connect,
     * so the next ensureDeviceSet rebuilds it from the connected device. waitForConnection and
     * setUnitId read it with !! right after ensureDeviceSet has returned true.
     */
    @JvmField
    var deviceConfig: DeviceSettings? = null
    /**
     * assignSerialNumber writes this trimmed. refreshEldInformation fills it from getDeviceSerial,
     * which gives "" rather than null when the read fails.
     */
    var serialNumber: String? = null
    /**
     * Holds the answer of supportsUnidentifiedSequence so later calls skip the getEventInfo query;
     * null means the answer has not been read yet. The device-mode-100 shortcut never writes it.
     */
    @JvmField
    var unidentifiedSeqSupported: Boolean? = null
    /**
     * Each callback here receives the same EventState the owner gets on every notifyListeners
     * pass, on the calling thread and in the order added. addListener appends without a duplicate
     * check, so a callback added twice is called twice.
     */
    @JvmField
    val listeners = ArrayList<EventCallback>()
    /**
     * connectAndInit sets this to true after a successful initialize, and nothing in this class
     * sets it back to false.
     */
    @JvmField
    var initialized = false
    /**
     * Set in bindService's onServiceConnected and cleared in onServiceDisconnected. While it is
     * null, sendReset, sendDisconnect, sendUpdateRequest and sendStateMessage send nothing and
     * raise no error.
     */
    @JvmField
    var messenger: Messenger? = null
    /**
     * Starts as OFFLINE and is assigned only inside transitionState (setConnectionState forwards
     * there). isOnlineState, isConnectable and isReadingHistorical all read it.
     */
    @JvmField
    var connectionState: ConnectionState = ConnectionState.OFFLINE
    /**
     * transitionState stamps this with the current time on each switch to OFFLINE, including
     * repeated OFFLINE transitions.
     */
    @JvmField
    var offlineSince: Date? = null
    /**
     * transitionState stamps this with the current time on each switch to ONLINE. A successful
     * connectTo stamps it twice in a row.
     */
    @JvmField
    var onlineSince: Date? = null
    /**
     * shutdownDeviceOrThrow sets this just before its SHUTDOWN transition, and only while a user
     * is logged in.
     */
    @JvmField
    var shutdownSince: Date? = null
    /**
     * Set true after connectTo succeeds. isSelralinPending and isConnected read it, and no method
     * here clears it.
     */
    var connected = false
    /**
     * A value of -1 means no reading. getOdometer turns negative values into null, but
     * checkOdometerRange uses the raw value, so with -1 and one elapsed day the range is -1 to
     * 3282.056.
     */
    @JvmField
    var odometer = -1.0f
    /**
     * Base date for checkOdometerRange. While it is null, every odometer value is reported in
     * range, with both bounds -1.
     */
    @JvmField
    var rangeStart: Date? = null
    /**
     * When false, notifyListeners returns at once, so neither the owner, the UI runnable nor the
     * listeners hear of state changes. transitionState still changes the state and logs it.
     */
    @JvmField
    var notificationsEnabled = true

    /**
     * Receives the summary of each read of the drive history / unidentified driving periods
     * (HistoryReadThread, UnassignedPeriodSync).
     */
    @JvmField
    var historyResultConsumer: app.datastore.ValueConsumer<eld.HistoryReadEvent>? = null

    /**
     * Returns the device's status bundle after its "rc" has gone through checkReturnCode. With no
     * device, or a null bundle from the device, it returns a new bundle holding only "rc" = 10.
     * getVersionInfo returns this same bundle.
     */
    fun getDeviceStatus(): Bundle {
        // getInstance only makes sure the singleton exists; the value it returns is not used here
        // or in the similar calls below.
        getInstance()
        var result: Bundle?
        if (device != null) {
            getInstance()
            result = device!!.getDeviceStatus()
            if (result != null) {
                checkReturnCode(result.getInt("rc"))
            }
        } else {
            result = Bundle()
            result.putInt("rc", 10)
        }
        return result ?: Bundle().apply { putInt("rc", 10) }
    }

    /**
     * Asks for a history record at the given date using request type 2, 0 as the count argument
     * and motion setting 1, then checks the code. findHistoricalRecord calls this once for each
     * second of its search window.
     */
    override fun readHistoryAt(record: HistoricalRecord, date: Date): Int {
        getInstance()
        val service = device
        val result: Int
        if (service != null) {
            result = service.requestHistorical(
                record,
                RequestType(2),
                0,
                date,
                StatusRecordMotionSetting(1),
                false
            )
            checkReturnCode(result)
        } else {
            result = 10
        }
        return result
    }

    /**
     * Same pattern as getDeviceStatus: the device's heartbeat bundle with its "rc" checked, or a
     * bundle holding only "rc" = 10 when no device or no answer is available.
     */
    fun sendHeartbeat(): Bundle {
        getInstance()
        val service = device
        var result: Bundle?
        if (service != null) {
            result = service.sendHeartbeat()
            if (result != null) {
                checkReturnCode(result.getInt("rc"))
            }
        } else {
            result = Bundle()
            result.putInt("rc", 10)
        }
        return result ?: Bundle().apply { putInt("rc", 10) }
    }

    /**
     * On rc 0 the bundle's EventRefTime is raised to the reference time stored for this unit when
     * the device reports an older one. For example, a device value of 1,000 with 5,000 stored
     * becomes 5,000, while 9,000 stays 9,000. If getEventRefTime throws, the device's value is
     * kept.
     */
    fun getEventBundle(): Bundle {
        getInstance()
        val service = device
        var result: Bundle?
        if (service != null) {
            result = service.getEventInfo()
            if (result != null) {
                val statusCode = result.getInt("rc")
                checkReturnCode(statusCode)
                if (statusCode == 0) {
                    val referenceTime = result.getLong("EventRefTime")
                    val useStoredTime: Boolean = try {
                        referenceTime < getEventRefTime()
                    } catch (ex: Exception) {
                        false
                    }
                    if (useStoredTime) {
                        // the device reports an older reference time than the one stored for it
                        result.putLong("EventRefTime", getEventRefTime())
                    }
                }
            }
        } else {
            result = Bundle()
            result.putInt("rc", 10)
        }
        return result ?: Bundle().apply { putInt("rc", 10) }
    }

    /**
     * Only after the device accepts the id (rc 0) is the id stored, as an EngineStatus, on the
     * record returned by getConfig. A non-zero rc, or no connected record, leaves that record
     * unchanged. Returns 10 when no device is set.
     */
    fun setEobrId(newId: Int): Int {
        getInstance()
        val service = device
        val rc: Int
        if (service != null) {
            rc = service.setEobrId(newId)
            checkReturnCode(rc)
        } else {
            rc = 10
        }
        if (rc == 0) {
            val engStatus = EngineStatus(newId)
            getInstance()
            if (getConfig() != null) {
                getInstance()
                val config = getConfig()!!
                config.status = engStatus
            }
        }
        return rc
    }

    /**
     * Sends the new unit id, then restarts the link: shutdown and reconnect, a Bluetooth unpair
     * when needed, then a fresh connectTo from rebuilt settings. Returns 0 when that final connect
     * succeeds, otherwise the code of the setUnitId call.
     */
    fun setUnitId(newUnitId: String?): Int {
        getInstance()
        val service = device ?: return 10
        val rc = service.setUnitId(newUnitId)
        // This snapshot of the connected device is taken before the restart, so the comparison
        // below runs against the unit id the device reported before the change. A null new id
        // against a null old id counts as unchanged.
        val config = service.getConnectedDevice()
        if (rc == 0 && newUnitId != config?.unitId) {
            unitChanged = true
        }

        // restart the device so that it picks up the new unit id
        try {
            // If the shutdown throws, the reconnect is skipped and the error is only logged under
            // the setunitid message. Execution then goes on to the unpair and connect steps.
            shutdownDeviceOrThrow()
            service.reconnect(config)
        } catch (e: ProcessingException) {
            val message = e.reason
            ErrorLogger.logMessage(
                String.format(
                    "%s %s",
                    SessionState.getString(R.string.eobrerror_setunitid),
                    if (message != null && message.length > 0) e.reason else e.message
                ), false
            )
        }

        // need to clear pairing for Bluetooth device
        if (service is BluetoothConnection) {
            // Only when the Bluetooth adapter is enabled: removeBond is called by reflection and
            // any failure is only logged. The 15-second sleep blocks the calling thread, so
            // callers must not run this on the UI thread.
            val address = config!!.address
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (adapter.isEnabled) {
                val remoteDevice = adapter.getRemoteDevice(address)
                try {
                    remoteDevice.javaClass.getMethod("removeBond").invoke(remoteDevice)
                } catch (e: Exception) {
                    Logger.error("Comm", e.message)
                }
                try {
                    Thread.sleep(15000L)
                } catch (ex: InterruptedException) {
                }
            }
        }

        // connectTo needs settings, so this rebuilds them from the connected device. It returns 10
        // when no device or no connected device is available.
        if (!ensureDeviceSet()) {
            return 10
        }

        return if (connectTo(deviceConfig!!)) {
            0
        } else {
            rc
        }
    }

    /**
     * Moves to SHUTDOWN only while a user is logged in. Disconnect and release both run before the
     * disconnect code is checked, so the service is released even when the exception follows. With
     * no device the method does nothing and throws nothing.
     */
    @Throws(ProcessingException::class)
    fun shutdownDeviceOrThrow() {
        getInstance()
        val service = device
        if (service != null) {
            if (SessionState.getInstance().getCurrentUser() != null) {
                shutdownSince = DateFormats.getCurrentDateTime()
                transitionState(
                    ConnectionState.SHUTDOWN,
                    "ShutdownEobrDevice"
                )
            }
            val rc = service.disconnect()
            service.release()
            if (rc != 0) {
                throw ProcessingException(
                    String.format(
                        SessionState.getString(R.string.msg_shutdowneldfailed),
                        rc
                    )
                )
            }
        }
    }

    /**
     * connectionState is assigned before any handler runs, so handleStateChange and the listeners
     * already see the new state. The same state can be set again; it is logged and notified again.
     * MAINTAINCONNECTION falls into the empty branch and is only notified.
     */
    fun transitionState(newState: ConnectionState, reason: String) {
        val oldState = connectionState
        connectionState = newState
        // getDeviceSerialNumber reads the connected device record; without one the log messages
        // carry an empty serial.
        var serial = getDeviceSerialNumber()
        if (serial == null) {
            serial = ""
        }
        Logger.info(
            TAG,
            String.format(
                "TransitionDeviceToNewState from: %s to: %s",
                oldState,
                newState
            )
        )
        when (newState) {
            ConnectionState.ONLINE -> {
                onlineSince = DateFormats.getCurrentDateTime()
                ErrorLogger.logMessage(
                    String.format(
                        SessionState.getString(R.string.errorlog_eobronline),
                        serial,
                        reason
                    ), false
                )
            }
            ConnectionState.OFFLINE -> {
                offlineSince = DateFormats.getCurrentDateTime()
                ErrorLogger.logMessage(
                    String.format(
                        SessionState.getString(R.string.errorlog_eobroffline),
                        serial,
                        reason
                    ), false
                )
            }
            ConnectionState.READINGHISTORICAL -> ErrorLogger.logMessage(
                String.format(
                    SessionState.getString(R.string.errorlog_eobrreadinghistory),
                    serial, reason
                ), false
            )
            ConnectionState.FIRMWAREUPDATE -> ErrorLogger.logMessage(
                String.format(
                    SessionState.getString(R.string.errorlog_eobrfirmwareupdate),
                    serial, reason
                ), false
            )
            // Device failure runs these steps in order: a reset message to the service, a failure
            // started on the current employee log at the current time, exemption-mode shutdown
            // through handleStateChange, and then the log entry.
            ConnectionState.DEVICEFAILURE -> {
                sendReset()
                val employeeLog: EmployeeLog = LogEntryController().getCurrentLog()
                FailureController()
                val date = DateFormats.getCurrentDateTime()
                FailureController.startFailure(
                    employeeLog,
                    SessionState.getString(R.string.msgelddevicefailure),
                    date
                )
                handleStateChange(oldState, newState)
                ErrorLogger.logMessage(
                    String.format(
                        SessionState.getString(R.string.errorlog_eobrdevicefailure),
                        serial,
                        reason
                    ), false
                )
            }
            ConnectionState.SHUTDOWN -> {
                handleStateChange(oldState, newState)
                ErrorLogger.logMessage(
                    String.format(
                        SessionState.getString(R.string.errorlog_eobrshutdown),
                        serial,
                        reason
                    ), false
                )
            }
            else -> {
            }
        }
        // Each transition ends here with status 0, a fresh DutyEvent and forceNotify true. Because
        // the event is non-null, the owner's updateEobrState runs on every transition.
        notifyListeners(0, DutyEvent(), true)
    }

    /**
     * Precondition: device is already set, as connectTo does first. An unsupported model, or a
     * connect that fails, returns false without touching the state. An initialize that returns
     * false also returns false without any transition.
     */
    @Throws(ProcessingException::class)
    fun connectAndInit(settings: DeviceSettings): Boolean {
        val supported = device?.isDeviceSupported(settings) ?: false
        var result = false
        if (supported && device!!.connect(settings)) {
            try {
                result = device!!.initialize(settings)
                if (result) {
                    transitionState(
                        ConnectionState.ONLINE,
                        String.format(
                            SessionState.getString(R.string.errorlog_initializeeobrmessage),
                            settings.name,
                            settings.model
                        )
                    )
                    // Runs on a separate thread, so initialization does not wait for it (and not at all
                    // before the duty screen registers the synchronizers: a connect from discovery).
                    SyncScheduler.getInstance().triggerSync(TimingComplianceSynchronizer::class.java)
                    initialized = true
                }
            } catch (e: Throwable) {
                // Any Throwable raised by initialize, by the ONLINE transition or by the sync
                // trigger lands here. The state drops to OFFLINE and the error is rethrown as
                // ProcessingException, which connectTo only logs.
                transitionState(
                    ConnectionState.OFFLINE,
                    String.format(
                        SessionState.getString(R.string.errorlog_initializeeldexception),
                        settings.name,
                        e.toString()
                    )
                )
                throw ProcessingException(e.toString())
            }
        }
        return result
    }

    /**
     * Needs a device (device!!). Mode 100 answers true on every call without touching the cache.
     * For other modes, the first answer from getEventInfo is kept for later calls, and a null
     * bundle is kept as false.
     */
    fun supportsUnidentifiedSequence(): Boolean {
        getInstance()
        val service = device
        // device mode 100 always supports it
        if (service!!.getDeviceMode() == 100) {
            return true
        }
        val supported = unidentifiedSeqSupported
        if (supported != null) {
            return supported
        }
        val bundle = service.getEventInfo()
        val result: Boolean = if (bundle != null) {
            bundle.getBoolean("UnidentifiedSequenceIdSupported")
        } else {
            false
        }
        unidentifiedSeqSupported = result
        return result
    }

    /**
     * Blocks the caller, calling connectTo about every five seconds until it succeeds or the
     * deadline passes. The deadline is taken from the system Calendar but checked against
     * DeviceTimeKeeper.currentDate, so a gap between the two clocks moves it. After the last
     * failed try it still sleeps once before returning false.
     */
    fun waitForConnection(minutesUntilTimeout: Int): Boolean {
        val timeout = Calendar.getInstance()
        timeout.add(Calendar.MINUTE, minutesUntilTimeout)
        val timeoutValue = timeout.time.time
        // With no connected device the method returns false before any try. connectTo clears
        // deviceConfig only on success, so each retry reuses the same settings.
        if (!ensureDeviceSet()) {
            return false
        }
        var done = false
        var result = false
        while (!done) {
            if (connectTo(deviceConfig!!)) {
                done = true
                result = true
            } else {
                if ((DeviceTimeKeeper.getInstance() as DeviceTimeKeeper).currentDate().time >= timeoutValue) {
                    done = true
                    result = false
                }
                try {
                    Thread.sleep(5000L)
                } catch (ex: InterruptedException) {
                    Logger.error("UnhandledCatch", ex.message + ": " + Log.getStackTraceString(ex))
                }
            }
        }
        return result
    }

    /**
     * Order matters: drop the old connection, build a service for the model, go OFFLINE, send
     * reset, then connect. Selralin reuses one shared connection across calls, and an unmatched
     * model leaves device null.
     */
    fun connectTo(settings: DeviceSettings): Boolean {
        // Disconnecting the old service first keeps two links from being open together; its
        // disconnect code is ignored.
        val current = device
        if (current != null) {
            current.disconnect()
        }
        val connection: DeviceService? = when (settings.model) {
            DeviceModel.JJK_BLUETOOTH -> BluetoothConnection()
            DeviceModel.JJK_TETHERED -> TetheredEobr()
            DeviceModel.IXLANOR -> IxlanorEldDevice()
            DeviceModel.SELRALIN -> {
                val selralinConfig = SessionState.getInstance().getCompanyConfig()
                if (SelralinAdapterHolder.connection == null) {
                    SelralinAdapterHolder.connection = SelralinConnection(selralinConfig)
                }
                SelralinAdapterHolder.connection
            }
            else -> null
        }
        // device is replaced even with null for an unknown model. connectAndInit then reports
        // false, and the failure returns without a connect attempt.
        device = connection
        transitionState(
            ConnectionState.OFFLINE,
            SessionState.getString(R.string.performdevicediscovery)
        )
        // The reset message goes to the background service after the OFFLINE transition and before
        // the connect attempt.
        sendReset()
        var success = false
        try {
            success = connectAndInit(settings)
        } catch (e: ProcessingException) {
            ErrorLogger.logException(null, e)
        }

        // Only after a successful connect: the stored reference time is logged, a pending
        // configuration is applied and then cleared, and settings are reset so ensureDeviceSet
        // rebuilds them next time.
        if (success) {
            val eobrConfig = EobrConfigController()
            val cachedConfig = eobrConfig.getStoredConfiguration()
            if (cachedConfig != null) {
                ErrorLogger.logMessage(
                    String.format(
                        "ConnectEobrDeviceTask::doInBackground  Using LastEventReferenceTimestamp ('%s') from EOBR config upon ELD connection\r",
                        if (cachedConfig.getLastEobrTimeReferenceUtc() != null) DateFormat.format(
                            "EEE, MMM d, yyyy hh:mm:ss a",
                            cachedConfig.getLastEobrTimeReferenceUtc()
                        ) as String else "null"
                    ), false
                )
            }

            // check to see if there is a pending config
            if (eobrConfig.hasPendingConfiguration()) {
                val pendingConfig = eobrConfig.getPendingConfiguration()
                if (pendingConfig != null) {
                    EobrConfigController.applyConfiguration(pendingConfig)
                    eobrConfig.clearPendingConfiguration()
                }
            }

            deviceConfig = null
            // connectAndInit has already moved to ONLINE, so a success logs and notifies ONLINE
            // twice. Here getConfig!! relies on the device now reporting a connected record.
            transitionState(
                ConnectionState.ONLINE,
                String.format(
                    SessionState.getString(R.string.errorlog_initializeeobrmessage),
                    getConfig()!!.serialNumber,
                    getConfig()!!.model
                )
            )
            connected = true
        }
        // The disconnect message to the background service is sent whether the connect succeeded
        // or failed.
        sendDisconnect()
        return success
    }

    /**
     * Returns 0 when no device is set. isDeviceModeSeven compares the result with 7 and
     * isDeviceShutdown compares it with 100.
     */
    fun getDeviceMode(): Int {
        getInstance()
        val service = device
        return service?.getDeviceMode() ?: 0
    }

    /**
     * Read from the connected device record, not from the serialNumber field. Returns null when no
     * device or no record is available.
     */
    fun getDeviceSerialNumber(): String? {
        getInstance()
        if (getConfig() == null) {
            return null
        }
        getInstance()
        return getConfig()!!.serialNumber
    }

    /**
     * This unit id keys the stored EobrConfiguration that getEventRefTime, setEventRefTime and
     * getCalibrationBundle read and write.
     */
    fun getDeviceUnitId(): String? {
        getInstance()
        if (getConfig() == null) {
            return null
        }
        getInstance()
        return getConfig()!!.unitId
    }

    /**
     * Reads only while isConnectable. A failed read logs an exception with its stack and moves to
     * OFFLINE for code 10 and to DEVICEFAILURE for anything else; that includes code 0 with a null
     * payload. Every failure returns null.
     */
    override fun getStatusBuffer(): StatusBuffer? {
        val service = device
        if (isConnectable) {
            val data = service!!.getStatusBuffer()
            val buffer = data.payload
            val returnCode = data.code
            if (returnCode == 0 && buffer != null) {
                return buffer
            }
            ErrorLogger.logException(
                "Stacktrace recorded to get more info of an OOM issue related to GetStatusBuffer",
                Exception("GetStatusBufferException")
            )
            transitionState(
                if (returnCode == 10) ConnectionState.OFFLINE else ConnectionState.DEVICEFAILURE,
                String.format("GetStatusBuffer: bad return code '%d':", returnCode)
            )
        }
        return null
    }

    /**
     * Returns -1 when no device is set, the sequence is unsupported, the bundle is null or its rc
     * is non-zero. A first call can query getEventInfo twice: once inside
     * supportsUnidentifiedSequence and once here.
     */
    fun getUnidentifiedSeqId(): Int {
        getInstance()
        val service = device
        val sequenceId: Int
        if (service != null && supportsUnidentifiedSequence()) {
            val bundleData = service.getEventInfo()
            if (bundleData != null) {
                val status = bundleData.getInt("rc")
                checkReturnCode(status)
                sequenceId = if (status == 0) bundleData.getInt("UnidentifiedSequenceId") else -1
            } else {
                sequenceId = -1
            }
        } else {
            sequenceId = -1
        }
        Logger.debug(TAG, String.format("getEobrUnidentifiedSequenceId: %s", sequenceId))
        return sequenceId
    }

    /**
     * Sends message code 9 when enabled and 10 otherwise. A RemoteException is printed and logged,
     * not thrown.
     */
    fun sendStateMessage(enabled: Boolean) {
        try {
            val target = messenger
            if (target != null) {
                if (enabled) {
                    target.send(Message.obtain(null, 9))
                } else {
                    target.send(Message.obtain(null, 10))
                }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
            Logger.error("UnhandledCatch", e.message + ": " + Log.getStackTraceString(e))
        }
    }

    /**
     * Builds the odometer window that is plausible at date, given the held odometer value at
     * rangeStart. With odometer 1000 and date two days later, the window is 1000 to 7566.112. With
     * one day earlier and odometer 5000, it is 1716.944 to 5000.
     */
    fun checkOdometerRange(date: Date, odometerValue: Float): Bundle {
        val bundle = Bundle()
        val start = rangeStart
        if (start == null) {
            bundle.putBoolean("isInValidRange", true)
            bundle.putFloat("startRange", -1.0f)
            bundle.putFloat("endRange", -1.0f)
            return bundle
        }
        // Elapsed time in fractional days, from milliseconds; 12 hours gives 0.5 and a date before
        // rangeStart gives a negative value.
        val days = (date.time - start.time).toFloat() / 86400000
        var endRange = getInstance().odometer
        var startRange = 0.0f
        // the range grows by a fixed distance per elapsed day
        if (days < 0.0f) {
            // A date before rangeStart moves the lower bound back instead. Half a day back from
            // odometer 1000 gives -641.528, which is below zero, so the lower bound stays 0 and
            // the window is 0 to 1000.
            val candidate = days * 3283.056f + endRange
            if (!(candidate < 0.0f)) {
                startRange = candidate
            }
        } else {
            startRange = endRange
            endRange = days * 3283.056f + endRange
        }
        // The window is kept at least 2 wide. On the same instant as rangeStart (days 0), start
        // and end are both the odometer value, so the end becomes start plus 2.
        if (endRange - startRange < 2.0f) {
            endRange = startRange + 2.0f
        }
        // The value and both bounds are rounded before comparing. A value of 999.6 counts as 1000
        // and is in range for a start of 1000.2.
        bundle.putBoolean(
            "isInValidRange",
            !(Math.round(odometerValue) < Math.round(startRange) || Math.round(odometerValue) > Math.round(endRange))
        )
        bundle.putFloat("startRange", startRange)
        bundle.putFloat("endRange", endRange)
        return bundle
    }

    fun isDeviceModeSeven(): Boolean {
        getInstance()
        return device != null && getDeviceMode() == 7
    }

    /**
     * Does nothing without an owner. The dialog task from PendingEventHandler runs on its own
     * activity's UI thread, and the handler's action runnable is queued on the owner's activity
     * whether or not a task was created.
     */
    fun showExemptionPrompt(dutyType: DutyType) {
        val callback = owner
        if (callback != null) {
            val handler = callback as RodsEntryBase.EobrEventHandler
            val activity = handler.activity
            val dialogTask = BaseActivity.PendingEventHandler().createTask(dutyType, null, null, null)
            if (dialogTask != null) {
                val runnable = DeferredRunnable(dialogTask, 3)
                dialogTask.activity.runOnUiThread(runnable)
            }
            activity.runOnUiThread(EventActionRunnable(handler, 2))
        }
    }

    fun isDeviceShutdown(): Boolean {
        getInstance()
        return device != null && getDeviceMode() == 100
    }

    /**
     * Does nothing without an owner or while notifications are disabled. The time zone is set from
     * the current user's rule set around updateEobrState, but only while users are logged in. The
     * UI dispatch is queued, and listeners are then called on the current thread.
     */
    fun notifyListeners(eobrRequestStatus: Int, dutyEvent: DutyEvent?, forceNotify: Boolean) {
        val callback = owner
        if (callback != null && notificationsEnabled) {
            val eventState = EventState(dutyEvent)
            eventState.count = eobrRequestStatus
            eventState.flagged = forceNotify
            val handler = callback as RodsEntryBase.EobrEventHandler
            val activity = handler.activity
            if (activity.getRodsController().loggedInUserList.size > 0) {
                DateFormats.setTimeZone(SessionState.getInstance().currentUser.ruleSet.getTimeZone())
            }
            if (dutyEvent != null) {
                activity.getRodsController().updateEobrState(eventState)
            }
            if (activity.getRodsController().loggedInUserList.size > 0) {
                DateFormats.setTimeZone(SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone())
            }
            activity.runOnUiThread(DispatchRunnable3(handler, 0))
            for (listener in listeners) {
                listener.onDataReceived(eventState)
            }
        }
    }

    /**
     * Returns the stored reference time for the connected unit, capped at DeviceTimeKeeper's
     * current time. A stored time ahead of the device clock comes back as now. Returns 0 when
     * there is no unit id, no stored configuration or no stored time.
     */
    fun getEventRefTime(): Long {
        val unitId = getDeviceUnitId()
        if (TextUtils.isEmpty(unitId)) {
            return 0L
        }
        val configuration: EobrConfiguration? = if (unitId == null) {
            null
        } else {
            val persist: Repository<EobrConfiguration> = EobrConfigJsonReader(unitId)
            persist.queryItem(EobrConfigJsonReader.SELECT_BY_UNIT_ID, arrayOf(unitId))
        }
        if (configuration == null) {
            return 0L
        }
        val date = configuration.getLastEobrTimeReferenceUtc() ?: return 0L
        return Math.min(
            date.time,
            (DeviceTimeKeeper.getInstance() as DeviceTimeKeeper).currentTime().millis
        )
    }

    /**
     * transitionState calls this for DEVICEFAILURE and SHUTDOWN after connectionState already
     * holds the new state, so isOnline is false here. When the AOBRD, ALNP, and
     * personal-conveyance or yard-move conditions all hold, a positive last GPS speed is kept as
     * pending and personal conveyance is not stopped.
     */
    fun handleStateChange(oldState: ConnectionState, newState: ConnectionState) {
        val isSupportedAobrdDevice = SessionState.getInstance().getTripCache().supportedAobrdDevice
        val isAlnpDisconnected = SessionState.getInstance().currentUser.isAlnpDisconnected()
        val isOnline = getInstance().isOnlineState()
        val isPersonalConveyance = SessionState.getInstance().isPersonalConveyanceEnabled()
        val isYardMove = SessionState.getInstance().isYardMoveEnabled()
        if (isSupportedAobrdDevice && isAlnpDisconnected && !isOnline && (isPersonalConveyance || isYardMove)) {
            val session = SessionState.getInstance()
            val lastGpsSpeed = SessionState.getInstance().lastGpsSpeed
            if (lastGpsSpeed > 0.0f) {
                session.pendingGpsSpeed = lastGpsSpeed
            }
        } else {
            updateLogMode(DutyType.PERSONALCONVEYANCE, oldState, newState)
        }
        // The hyrail and nonregulated modes are checked on every call, whichever branch ran above.
        updateLogMode(DutyType.HYRAIL, oldState, newState)
        updateLogMode(DutyType.NONREGULATED, oldState, newState)
    }

    /**
     * Works only while EldConnection reports connected and a status buffer can be read. The
     * buffer's lastEobrId becomes the olderThan argument. An empty record gives null, and a failed
     * read moves to OFFLINE for code 10 and to DEVICEFAILURE otherwise.
     */
    fun getHistoricalData(invalidateCache: Boolean): HistoricalRecord? {
        if (com.milafen.kmb.EldConnection.isConnected()) {
            val buffer = getStatusBuffer()
            if (buffer != null) {
                val latestEobrId = buffer.lastEobrId
                val historical = HistoricalRecord()
                val returnCode = readHistoricalData(historical, latestEobrId, invalidateCache)
                if (returnCode == 0) {
                    if (!historical.isEmpty()) {
                        return historical
                    }
                } else {
                    transitionState(
                        if (returnCode == 10) ConnectionState.OFFLINE else ConnectionState.DEVICEFAILURE,
                        String.format("Technician_GetHistoricalData: bad return code '%d':", returnCode)
                    )
                }
            }
        } else {
            Logger.error(TAG, "The Eobr Device is not connected")
        }
        return null
    }

    /**
     * Stops the exemption handler for the duty type only on a move from ONLINE,
     * MAINTAINCONNECTION, READINGHISTORICAL or FIRMWAREUPDATE into OFFLINE, DEVICEFAILURE or
     * SHUTDOWN. Moves between two disconnected states, or into the same state, leave the handler
     * running.
     */
    fun updateLogMode(
        dutyType: DutyType,
        oldState: ConnectionState,
        newState: ConnectionState
    ) {
        if (owner != null && oldState != newState) {
            val wasDisconnected = when (oldState) {
                ConnectionState.OFFLINE,
                ConnectionState.DEVICEFAILURE,
                ConnectionState.SHUTDOWN -> true
                else -> false
            }
            if (!wasDisconnected) {
                // leave the exemption mode when the device goes away
                when (newState) {
                    ConnectionState.OFFLINE,
                    ConnectionState.DEVICEFAILURE,
                    ConnectionState.SHUTDOWN -> (ExemptionRuleResolver.rulesByType.get(dutyType) as LogEventHandler).onStop()
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * A cached deviceConfig wins. Otherwise settings are rebuilt from the connected device:
     * tethered and Selralin settings are built here and made DeviceSettings.current, while other
     * models come from DeviceSettings.create. Returns false only when there is no device or it
     * reports no connected device.
     */
    fun ensureDeviceSet(): Boolean {
        if (deviceConfig != null) {
            return true
        }
        val service = device
        // getConnectedDevice is called twice, here and on the next line. The null branch below
        // covers a device that stops reporting a record between the two calls, and then
        // deviceConfig becomes null while true is still returned.
        if (service != null && service.getConnectedDevice() != null) {
            val connectedDevice = device!!.getConnectedDevice()
            val settings: DeviceSettings?
            if (connectedDevice == null) {
                settings = null
            } else {
                val model = connectedDevice.model
                val serial = connectedDevice.serialNumber
                val created: DeviceSettings = when (model) {
                    DeviceModel.JJK_TETHERED -> {
                        val config = DeviceSettings()
                        DeviceSettings.current = config
                        config.name = serial
                        config.model = DeviceModel.JJK_TETHERED
                        config
                    }
                    DeviceModel.SELRALIN -> {
                        val config = DeviceSettings()
                        DeviceSettings.current = config
                        config.name = serial
                        config.model = DeviceModel.SELRALIN
                        config
                    }
                    else -> DeviceSettings.create(serial, connectedDevice.address, model)!!
                }
                // The unit id reported by the device is copied onto the new settings whatever the
                // model.
                created.deviceId = connectedDevice.unitId
                val current = DeviceSettings.current!!
                if (current.model == DeviceModel.IXLANOR) {
                    // For Ixlanor, non-digit characters are stripped from the current unit id, so
                    // "U-0042" becomes "0042".
                    current.deviceId = current.deviceId!!.replace("[^0-9]".toRegex(), "")
                }
                settings = created
            }
            deviceConfig = settings
            return true
        }
        return false
    }

    /**
     * Sends message code 13. refreshEldInformation sends it on every call; readCurrentStatus and
     * getCurrentStatus send it after a successful read when asked to notify.
     */
    fun sendUpdateRequest() {
        try {
            val target = messenger
            if (target != null) {
                target.send(Message.obtain(null, 13))
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
            Logger.error("UnhandledCatch", e.message + ": " + Log.getStackTraceString(e))
        }
    }

    /**
     * These four states are exactly the ones isConnectable accepts, so the two checks always
     * agree.
     */
    fun isOnlineState(): Boolean {
        return when (connectionState) {
            ConnectionState.ONLINE,
            ConnectionState.READINGHISTORICAL,
            ConnectionState.FIRMWAREUPDATE,
            ConnectionState.MAINTAINCONNECTION -> true
            else -> false
        }
    }

    /**
     * Does nothing without an owner. Otherwise it asks the owner's activity to dismiss the dialog
     * and writes the same text to the error log and to the debug log.
     */
    fun dismissContinueInDriving() {
        val callback = owner
        if (callback != null) {
            (callback as RodsEntryBase.EobrEventHandler).activity.dismissContinueInDrivingDialog()
            ErrorLogger.logMessage(
                "Continue in Driving Dialog - Begin dialog dismissal for ELD mandate should dismiss logic",
                false
            )
            Logger.debug(
                "ContinueInDriving",
                "Continue in Driving Dialog - Begin dialog dismissal for ELD mandate should dismiss logic"
            )
        }
    }

    /**
     * Sends message code 5. connectTo sends it at the end of every connect attempt, and
     * requestDisconnect forwards here.
     */
    fun sendDisconnect() {
        try {
            val target = messenger
            if (target != null) {
                target.send(Message.obtain(null, 5))
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
            Logger.error("UnhandledCatch", e.message + ": " + Log.getStackTraceString(e))
        }
    }

    /**
     * Ignores times after DeviceTimeKeeper's current time, a time of 0 and an empty unit id. Only
     * an existing stored configuration is updated; none is created when the query finds nothing.
     */
    fun setEventRefTime(millis: Long) {
        if (millis > (DeviceTimeKeeper.getInstance() as DeviceTimeKeeper).currentTime().millis) {
            // can't be in the future
            return
        }
        val unitId = getDeviceUnitId()
        if (!TextUtils.isEmpty(unitId) && millis != 0L) {
            val configuration: EobrConfiguration? = if (unitId == null) {
                null
            } else {
                val persist: Repository<EobrConfiguration> = EobrConfigJsonReader(unitId)
                persist.queryItem(EobrConfigJsonReader.SELECT_BY_UNIT_ID, arrayOf(unitId))
            }
            if (configuration != null) {
                configuration.setLastEobrTimeReferenceUtc(Date(millis))
                EobrConfigJsonReader(unitId!!).save(configuration)
            }
        }
    }

    /**
     * A null value stays null; anything else is stored trimmed.
     */
    fun assignSerialNumber(value: String?) {
        serialNumber = value?.trim()
    }

    /**
     * Sends message code 4. connectTo sends it before connecting, and a DEVICEFAILURE transition
     * sends it before starting the failure.
     */
    fun sendReset() {
        try {
            val target = messenger
            if (target != null) {
                target.send(Message.obtain(null, 4))
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
            Logger.error("UnhandledCatch", e.message + ": " + Log.getStackTraceString(e))
        }
    }

    /**
     * Starts from EngineStatus(-1) and takes the device's value only when the rc is 0 and a return
     * value is present. A non-zero rc goes through checkReturnCode, and a missing device or bundle
     * keeps -1.
     */
    val statusInfo: EngineStatus
        get() {
            getInstance()
            val service = device
            val reading = EngineStatus(-1)
            if (service != null) {
                val statusBundle = service.getEngineStatus()
                if (statusBundle != null) {
                    val statusCode = statusBundle.getInt(SessionState.getString(R.string.rc))
                    if (statusCode == 0) {
                        if (statusBundle.containsKey(SessionState.getString(R.string.returnvalue))) {
                            reading.setValue(statusBundle.getInt(SessionState.getString(R.string.returnvalue)))
                        }
                    } else {
                        checkReturnCode(statusCode)
                    }
                }
            }
            return reading
        }

    /**
     * Needs a device that reports isReady; otherwise it returns 10. Requests type 1 with olderThan
     * -1, no date and motion setting 1. Unlike readHistoricalData, the cache flag goes to the
     * device and the DataCache store is not invalidated here.
     */
    override fun readLog(record: HistoricalRecord, invalidateCache: Boolean): Int {
        getInstance()
        val service = device
        val returnValue: Int
        if (service != null && service.isReady()) {
            returnValue = service.requestHistorical(
                record,
                RequestType(1),
                -1,
                null,
                StatusRecordMotionSetting(1),
                invalidateCache
            )
            checkReturnCode(returnValue)
        } else {
            returnValue = 10
        }
        return returnValue
    }

    /**
     * Same pattern as getDeviceStatus, for the event at the given timecode.
     */
    override fun getEventBundleAt(timecode: Long): Bundle {
        getInstance()
        val service = device
        var bundle: Bundle?
        if (service != null) {
            bundle = service.getEventAt(timecode)
            if (bundle != null) {
                checkReturnCode(bundle.getInt("rc"))
            }
        } else {
            bundle = Bundle()
            bundle.putInt("rc", 10)
        }
        return bundle ?: Bundle().apply { putInt("rc", 10) }
    }

    /**
     * Always asks readHistoricalData to invalidate the DataCache store after the read.
     */
    override fun readHistoricalRecord(record: HistoricalRecord, passedEngineHours: Int): Int {
        return readHistoricalData(record, passedEngineHours, true)
    }

    fun addListener(listener: EventCallback) {
        listeners.add(listener)
    }

    /** True once the device was restarted by a firmware step (RestartState). */
    @JvmField
    var restarted = false

    /** Set when setUnitId gave the device a different unit id (the DVIR asks again). */
    @JvmField
    var unitChanged = false

    /**
     * Same answer as isOnlineState and the companion's isDeviceOnline.
     */
    fun isOnline(): Boolean = isOnlineState()

    /** The background reading service (EobrService) is bound and its messenger known. */
    fun isServiceBound(): Boolean = messenger != null

    /** Binds EobrService; its messenger takes the reader's reset/disconnect/update messages. */
    fun bindService() {
        // Returns silently without an application context. Binding completes asynchronously, so
        // messages sent before onServiceConnected runs are dropped while messenger is still null.
        val context = SessionState.appContext ?: return
        context.bindService(
            android.content.Intent(context, com.milafen.kmb.EobrService::class.java),
            object : android.content.ServiceConnection {
                override fun onServiceConnected(name: android.content.ComponentName?, binder: android.os.IBinder?) {
                    // The binder is cast to EobrService.LocalBinder, so this connection only works
                    // with that service's binder.
                    messenger = (binder as com.milafen.kmb.EobrService.LocalBinder).service.serviceMessenger
                }

                override fun onServiceDisconnected(name: android.content.ComponentName?) {
                    messenger = null
                }
            },
            android.content.Context.BIND_AUTO_CREATE
        )
    }

    /** Starts the background reading of the ELD (EobrService) and binds to it. */
    fun startMonitoring() {
        // startService runs on every call; binding is requested only while no messenger is held.
        val context = SessionState.appContext ?: return
        context.startService(android.content.Intent(context, com.milafen.kmb.EobrService::class.java))
        if (!isServiceBound()) {
            bindService()
        }
    }

    /** Reads the device's serial number again and asks the service for an immediate read. */
    fun refreshEldInformation() {
        // getDeviceSerial gives "" on a failed read, so the serialNumber field becomes "" rather
        // than null.
        assignSerialNumber(getDeviceSerial())
        sendUpdateRequest()
    }

    /** Restarts the connected device (the admin "reset ELD"); false when no device is set. */
    fun requestFactoryReset(): Boolean {
        val service = device ?: return false
        service.restart()
        return true
    }

    /** A Selralin device is the one set up, and the reader has not connected to it yet. */
    fun isSelralinPending(): Boolean =
        !connected && DeviceSettings.current?.model == DeviceModel.SELRALIN

    /** Connects to the set-up Selralin device off the calling (UI) thread. */
    fun connectSelralin() {
        // Each call starts a new thread, and the result of connectTo is dropped. Callers see the
        // outcome through the state transitions and the connected flag.
        val settings = DeviceSettings.current ?: return
        Thread { connectTo(settings) }.start()
    }

    /**
     * Runs a diagnostic command the server sent for this device. The Gen II link has no command for
     * it, so the answer is the failure code 10 (also with no device) and no return value.
     */
    fun getLogEntry(command: String?): Bundle {
        val bundle = Bundle()
        bundle.putInt(SessionState.getString(R.string.rc), 10)
        return bundle
    }

    /** Starts the connected device's self-test; false without a device or when it refuses. */
    fun startSelfTest(): Boolean = device?.startSelfTest() == 0

    /** The device's last self-test result ("rc", "ReturnValue"); code 10 without a device. */
    fun getSelfTestResults(): Bundle {
        // The device's self-test bundle is returned as it is, without checkReturnCode.
        device?.let { return it.getSelfTestResults() }
        val bundle = Bundle()
        bundle.putInt(SessionState.getString(R.string.rc), 10)
        return bundle
    }

    /** Connects to the device the settings name (EldSyncHelper.processEldEvent). */
    fun applySettings(settings: DeviceSettings): Boolean = connectTo(settings)

    fun isConnected(): Boolean = connected

    fun requestDisconnect() = sendDisconnect()

    fun setConnectionState(newState: ConnectionState, reason: String) = transitionState(newState, reason)

    fun setReferenceTimestamp(millis: Long) = setEventRefTime(millis)

    fun showTimeoutDialog(dutyType: DutyType) = showExemptionPrompt(dutyType)

    /** The firmware revision bundle ("MainFirmwareRevision"). */
    fun getVersionInfo(): Bundle = getDeviceStatus()

    /** The history markers of the device (event, status-history and trip reference times). */
    fun getHistoryBundle(): Bundle = getEventBundle()

    fun getUnitNumber(): String? = getDeviceUnitId()

    /**
     * False for both a null and an empty unit id.
     */
    fun hasEldIdentifier(): Boolean = !TextUtils.isEmpty(getDeviceUnitId())

    fun getEldIdentifier(): String = getDeviceUnitId() ?: ""

    /** The last odometer reading the reader holds (km); null while none was read. */
    fun getOdometer(): Float? = if (odometer >= 0.0f) odometer else null

    /**
     * The calibration of the connected unit from its stored configuration: "OdometerOffset" (km,
     * dashboard minus ELD odometer) and "rc" (4 when no configuration is stored).
     */
    fun getCalibrationBundle(): Bundle {
        // The offset is the dashboard odometer minus the ELD odometer from the stored
        // configuration; 120500 and 120000 give 500. A null unit id also gives rc 4.
        val bundle = Bundle()
        val unitId = getDeviceUnitId()
        val config = if (unitId == null) null else EobrConfigController.loadConfiguration(unitId)
        if (config == null) {
            bundle.putInt("rc", 4)
        } else {
            bundle.putInt("rc", 0)
            bundle.putFloat(SessionState.getString(R.string.offsetparam), config.getDashboardOdometer() - config.getEobrOdometer())
        }
        return bundle
    }

    fun readCalibration(): Bundle = getCalibrationBundle()

    /**
     * Fills status with the device's current GPS fix, distance and ignition/motion state; returns
     * the code of the read (10 without a device).
     */
    fun readCurrentStatus(status: app.eventlog.DutyContext, notify: Boolean): Int {
        // Fields are written only on rc 0 with a status payload. Position and time fields change
        // only when the device has a GPS position, whose date fills both fixTime and
        // lastLocationTime; distance, flags and ignition state always change.
        val service = device ?: return 10
        val result = service.getEldStatus()
        checkReturnCode(result.code)
        val eldStatus = result.payload
        if (result.code == 0 && eldStatus != null) {
            val gps = eldStatus.getGpsFix()
            if (gps != null) {
                status.fixTime = gps.getDate()
                status.lastLocationTime = gps.getDate()
                status.latitude = gps.latitude
                status.longitude = gps.longitude
                status.speedMph = gps.speed
            }
            status.distanceKm = eldStatus.getTotalVehicleDistanceKilometers()
            status.flags = eldStatus.getFlags()
            status.source = ignitionStateOf(eldStatus)
            if (notify) {
                sendUpdateRequest()
            }
        }
        return result.code
    }

    /** The ignition / motion state of the device now; hasError() when it could not be read. */
    fun getCurrentStatus(notify: Boolean): eobr.EobrStatus {
        // A status built from the read's code; its ignition state is set only when the code is 0
        // and a payload came back.
        val service = device ?: return eobr.EobrStatus(10)
        val result = service.getEldStatus()
        checkReturnCode(result.code)
        val status = eobr.EobrStatus(result.code)
        val eldStatus = result.payload
        if (result.code == 0 && eldStatus != null) {
            status.ignitionState = ignitionStateOf(eldStatus)
            if (notify) {
                sendUpdateRequest()
            }
        }
        return status
    }

    /** Ignition byte 0 is off; flag bit 0 marks the vehicle moving. */
    private fun ignitionStateOf(eldStatus: com.milafen.kmbapi.kmbeobr.EldStatus): app.rules.IgnitionState =
        when {
            // Ignition off takes priority, so a moving flag with the ignition off still counts as
            // off.
            eldStatus.getIgnition().toInt() == 0 -> app.rules.IgnitionState.IGNITIONOFF
            (eldStatus.getFlags() and 1) != 0 -> app.rules.IgnitionState.IGNITIONMOVING
            else -> app.rules.IgnitionState.IGNITIONON
        }

    /** A failed device read: the code decides the connection state, then the listeners hear of it. */
    fun handleReadFailure(returnCode: Int, record: DutyEvent?, forceNotify: Boolean) {
        // checkReturnCode disconnects the device on 10 or 255 before the listeners are told, and
        // it leaves connectionState unchanged.
        checkReturnCode(returnCode)
        notifyListeners(returnCode, record, forceNotify)
    }

    /**
     * isOnlineState and isConnectable treat ONLINE, MAINTAINCONNECTION, READINGHISTORICAL and
     * FIRMWAREUPDATE as connected, and updateLogMode treats the other three as disconnected.
     */
    enum class ConnectionState {
        ONLINE, OFFLINE, MAINTAINCONNECTION, READINGHISTORICAL, DEVICEFAILURE, FIRMWAREUPDATE, SHUTDOWN
    }

    companion object {

        /**
         * Set on the first getInstance call and never cleared here.
         */
        @JvmField
        var instance: EobrReader? = null

        /**
         * The one device link shared by all callers. connectTo replaces it, and the instance and
         * companion methods read it directly.
         */
        @JvmField
        var device: DeviceService? = null

        private const val TAG = "EobrReader"

        /**
         * Copies a device reading into the caller's record after a successful read; returns the code.
         */
        private fun fill(record: DutyEvent, reading: EventReading, returnCode: Int): Int {
            // On a non-zero code the record is left exactly as it was. On success a new
            // HosDataRecord always replaces the location, while a gpsFix is attached only when
            // GpsSource reports a non-zero coordinate.
            if (returnCode == 0) {
                record.id = reading.id
                record.eventType = reading.code
                record.timestamp = reading.timestamp
                record.faultFlags = reading.faultFlags
                record.statusData = reading.statusData
                val location = HosDataRecord()
                location.timestamp = reading.timestamp
                location.odometerKm = reading.odometerKm
                location.engineHoursSeconds = reading.engineSeconds
                location.latitude = reading.latitude
                location.longitude = reading.longitude
                record.locationRecord = location
                if (app.eventlog.GpsSource.isNonZeroCoordinate(reading.latitude, reading.longitude)) {
                    val fix = app.eventlog.DutyContext()
                    fix.fixTime = Date(reading.timestamp)
                    fix.lastLocationTime = fix.fixTime
                    fix.latitude = reading.latitude
                    fix.longitude = reading.longitude
                    fix.distanceKm = reading.odometerKm
                    record.gpsFix = fix
                }
                record.sourceType = 1
            }
            return returnCode
        }

        /**
         * Each non-zero event code sets one bit: codes 3 and 5 give 8 or 32 = 40. Kotlin keeps
         * only the low five bits of an Int shift distance, so only codes 1 to 31 map to distinct
         * bits.
         */
        @JvmStatic
        fun requestWithOptions(
            record: DutyEvent,
            startTime: Long,
            endTime: Long,
            fireHook: Boolean,
            vararg types: EventCode
        ): Int {
            getInstance()
            val service = device
            val returnCode: Int
            if (service != null) {
                // build a bit mask of the requested event codes
                var codeFlags = 0
                for (type in types) {
                    val code = type.code
                    if (code != 0) {
                        codeFlags = codeFlags or (1 shl code)
                    }
                }
                returnCode = EventReading().let { fill(record, it, service.requestEvents(it, startTime, endTime, codeFlags, fireHook)) }
                checkReturnCode(returnCode)
            } else {
                returnCode = 10
            }
            return returnCode
        }

        /**
         * Returns the device's return value after checking its rc, or 0 without a device. The
         * bundle must not be null, and keys are looked up through string resources.
         */
        @JvmStatic
        fun getStatusCode(): Int {
            getInstance()
            val service = device
            val statusCode: Int
            if (service != null) {
                val statusBundle = service.getStatusBundle()!!
                checkReturnCode(statusBundle.getInt(SessionState.getString(R.string.rc)))
                statusCode = statusBundle.getInt(SessionState.getString(R.string.returnvalue))
            } else {
                statusCode = 0
            }
            return statusCode
        }

        /**
         * Request type 2 reads by time from `from`; any other type reads by the record's id with
         * -1 as time, and then invalidates the DataCache store whatever the code.
         */
        @JvmStatic
        fun requestRecord(record: DutyEvent, type: RequestType, search: EventCode, from: Long, fireHook: Boolean): Int {
            getInstance()
            val service = device
            val returnCode: Int
            if (service != null) {
                if (type.value == 2) {
                    returnCode = EventReading().let { fill(record, it, service.requestEventRecord(it, type, 0, from, search, fireHook)) }
                } else {
                    returnCode = EventReading().let { fill(record, it, service.requestEventRecord(it, type, record.id, -1L, search, fireHook)) }
                    (DataCache.getInstance().store as CacheStore).invalidate()
                }
                checkReturnCode(returnCode)
            } else {
                returnCode = 10
            }
            return returnCode
        }

        /**
         * Type 2 passes 0 as the time and other types pass -1; both use range.id and hand the
         * results to the LogSaver.
         */
        @JvmStatic
        fun requestEvent(range: IntRange, type: RequestType, listener: LogSaver): Int {
            getInstance()
            val service = device
            val returnValue: Int
            if (service != null) {
                returnValue = if (type.value == 2) {
                    service.requestRangeRecord(range, type, range.id, 0L, listener)
                } else {
                    service.requestRangeRecord(range, type, range.id, -1L, listener)
                }
                checkReturnCode(returnValue)
            } else {
                returnValue = 10
            }
            return returnValue
        }

        /**
         * Request type 1 with olderThan as the count, no date and motion setting 1. The cache is
         * invalidated whenever asked, even when the read failed.
         */
        @JvmStatic
        fun readHistoricalData(record: HistoricalRecord, olderThan: Int, invalidateCache: Boolean): Int {
            getInstance()
            val service = device
            val returnCode: Int
            if (service != null) {
                returnCode = service.requestHistorical(
                    record,
                    RequestType(1),
                    olderThan,
                    null,
                    StatusRecordMotionSetting(1),
                    false
                )
                if (invalidateCache) {
                    (DataCache.getInstance().store as CacheStore).invalidate()
                }
                checkReturnCode(returnCode)
            } else {
                returnCode = 10
            }
            return returnCode
        }

        /**
         * Type 2 passes 0 as the time and other types pass -1, with the counter's own id.
         */
        @JvmStatic
        fun requestDiagnostic(record: Counter, type: RequestType): Int {
            getInstance()
            val service = device
            val returnCode: Int
            if (service != null) {
                returnCode = if (type.value == 2) {
                    service.requestCounter(record, type, record.id, 0L)
                } else {
                    service.requestCounter(record, type, record.id, -1L)
                }
                checkReturnCode(returnCode)
            } else {
                returnCode = 10
            }
            return returnCode
        }

        /**
         * Like readHistoryAt, but with motion setting 2 and a nullable timestamp.
         */
        @JvmStatic
        fun requestHistoryFrom(historical: HistoricalRecord, timestamp: Date?): Int {
            getInstance()
            val service = device
            val returnCode: Int
            if (service != null) {
                returnCode = service.requestHistorical(
                    historical,
                    RequestType(2),
                    0,
                    timestamp,
                    StatusRecordMotionSetting(2),
                    false
                )
                checkReturnCode(returnCode)
            } else {
                returnCode = 10
            }
            return returnCode
        }

        /**
         * checkReturnCode runs before the throw, so codes 10 and 255 disconnect the device before
         * the caller sees the exception. A null or empty serial also throws. With no device the
         * result is null and no exception is thrown.
         */
        @Throws(ProcessingException::class)
        @JvmStatic
        fun readSerialNumber(): String? {
            getInstance()
            val service = device
            val serialNumber: String?
            if (service != null) {
                val returnBundle = service.readSerialNumber()!!
                val rc = returnBundle.getInt(SessionState.getString(R.string.rc))
                serialNumber = returnBundle.getString(SessionState.getString(R.string.returnvalue))
                checkReturnCode(rc)
                if (rc != 0 || serialNumber == null || serialNumber == "") {
                    throw ProcessingException(
                        String.format(
                            SessionState.getString(R.string.errorlog_readserialnumberfailed_eld),
                            rc
                        )
                    )
                }
            } else {
                serialNumber = null
            }
            return serialNumber
        }

        /**
         * Starts from an rc 10 bundle and replaces it with the device's bundle, which must not be
         * null.
         */
        @JvmStatic
        fun getDeviceInfo(): Bundle {
            var result = Bundle()
            result.putInt("rc", 10)
            val service = device
            if (service != null) {
                result = service.getDeviceInfo()!!
                checkReturnCode(result.getInt(SessionState.getString(R.string.rc)))
            }
            return result
        }

        /**
         * Type 2 reads by time from `from`; other types read by the record's id with -1 as time
         * and invalidate the DataCache store afterwards.
         */
        @JvmStatic
        fun requestTrip(record: HosDataRecord, type: RequestType, from: Long, fireHook: Boolean): Int {
            getInstance()
            val service = device
            val returnCode: Int
            if (service != null) {
                if (type.value == 2) {
                    returnCode = service.requestHosData(record, type, record.id, from, fireHook)
                } else {
                    returnCode = service.requestHosData(record, type, record.id, -1L, fireHook)
                    (DataCache.getInstance().store as CacheStore).invalidate()
                }
                checkReturnCode(returnCode)
            } else {
                returnCode = 10
            }
            return returnCode
        }

        /**
         * The return value string is returned whatever the rc, after the rc has been checked. Null
         * comes back only when there is no device or no bundle.
         */
        @JvmStatic
        fun getFirmwareVersion(): String? {
            getInstance()
            val service = device
            if (service != null) {
                val returnBundle = service.getFirmwareVersion()
                if (returnBundle != null) {
                    checkReturnCode(returnBundle.getInt(SessionState.getString(R.string.rc)))
                    return returnBundle.getString(SessionState.getString(R.string.returnvalue))
                }
            }
            return null
        }

        /**
         * A date comes back only on rc 0; other codes are checked and give null.
         */
        @JvmStatic
        fun getDeviceTime(): Date? {
            getInstance()
            val service = device
            if (service != null) {
                val returnBundle = service.getDeviceTime()
                if (returnBundle != null) {
                    val returnCode = returnBundle.getInt(SessionState.getString(R.string.rc))
                    if (returnCode == 0) {
                        return Date(returnBundle.getLong(SessionState.getString(R.string.returnvalue)))
                    }
                    checkReturnCode(returnCode)
                }
            }
            return null
        }

        /**
         * Returns the status buffer's timecode on code 0 and null otherwise, without
         * checkReturnCode.
         */
        @JvmStatic
        fun getStatusTimecode(): Date? {
            getInstance()
            val service = device
            if (service != null) {
                val result = service.getStatusBuffer()
                if (result.code == 0) {
                    val buffer = result.payload
                    return Date(buffer.timecode)
                }
            }
            return null
        }

        /**
         * Null unless the read succeeded and carried a timestamp; the code is not checked.
         */
        @JvmStatic
        fun getLastTimestamp(): Date? {
            getInstance()
            val service = device
            if (service != null) {
                val returnValue = service.getLastTimestamp()
                if (returnValue != null && returnValue.code == 0) {
                    val timestamp = returnValue.payload
                    if (timestamp != null) {
                        return timestamp
                    }
                }
            }
            return null
        }

        /**
         * The connected device record, or null without a device.
         */
        @JvmStatic
        fun getConfig(): ConnectedEldDevice? {
            getInstance()
            val service = device ?: return null
            return service.getConnectedDevice()
        }

        /**
         * Reads the singleton's state, so it gives the same answer as the instance's
         * isOnlineState.
         */
        @JvmStatic
        fun isDeviceOnline(): Boolean = getInstance().isOnlineState()

        /** The firmware version string of the connected device ("" when it cannot be read). */
        @JvmStatic
        fun getReturnValue(): String = getFirmwareVersion() ?: ""

        /**
         * Adds the device's drive records (17 drive-on, 18 drive-off) between startTime and
         * endTime (UTC ms) to records; returns the code of the last read.
         */
        @JvmStatic
        fun readDrivingPeriods(records: ArrayList<protocol.DriveRecord>, startTime: Long, endTime: Long, interval: Short): Int {
            // Reads batches from startTime and stops with 0 at the first record after endTime. A
            // record without a location counts as time 0 and never stops the loop. A failed or
            // empty batch returns its code, which is 0 for an empty one, and codes are not checked
            // here.
            val service = device ?: return 10
            var from = startTime
            while (true) {
                val batch = service.readRecords(protocol.RecordType.DRIVEPERIOD, from, interval)
                val data = batch.payload
                if (batch.code != 0 || data == null || data.records.isEmpty()) {
                    return batch.code
                }
                for (record in data.records) {
                    val time = record.location?.timecode ?: 0L
                    if (time > endTime) {
                        return 0
                    }
                    records.add(record)
                }
                // The next batch starts one second after this batch's end, so an end of 100,000 ms
                // resumes at 101,000. A next start that does not move forward ends the read with
                // 0.
                val next = data.endTime + 1000L
                if (next <= from) {
                    return 0
                }
                from = next
            }
        }

        /**
         * The drive periods the device holds from the event reference time on, one batch per
         * entry: each batch holds drive-on (17) and drive-off (18) records as HistoricalRecords
         * (position, odometer km, drive-off duration in seconds). Stops at the first failed or
         * empty read.
         */
        @JvmStatic
        fun getAllUnidentifiedDrivingPeriods(): List<QueryResult<EventRecord>> {
            // Starts at the stored event reference time, which is 0 when none is stored. Returns
            // an empty list without a device.
            val results = ArrayList<QueryResult<EventRecord>>()
            val service = device ?: return results
            var from = getInstance().getEventRefTime()
            while (true) {
                val batch = service.readRecords(protocol.RecordType.DRIVEPERIOD, from, 60.toShort())
                checkReturnCode(batch.code)
                val data = batch.payload
                if (batch.code != 0 || data == null || data.records.isEmpty()) {
                    break
                }
                val page = EventRecord()
                page.startTime = data.startTime
                page.endTime = data.endTime
                val samples = ArrayList<HistoricalRecord>()
                // Reset for each batch, so a drive-off without a drive-on earlier in the same
                // batch keeps its default duration.
                var driveOnTime = 0L
                for (drive in data.records) {
                    // Records without a location are left out of the batch's samples.
                    val location = drive.location ?: continue
                    val sample = HistoricalRecord()
                    sample.recordType = drive.eventType
                    sample.timestamp = location.timecode
                    sample.odometer = location.odometer
                    // Engine seconds become hours: 7200 seconds gives 2.0.
                    sample.engineHours = location.engineSeconds / 3600.0f
                    val gps = app.eventlog.GpsSource()
                    gps.timestamp = location.timecode
                    gps.latitude = location.latitude
                    gps.longitude = location.longitude
                    gps.odometer = location.odometer.toInt()
                    sample.gpsSource = gps
                    if (drive.eventType == 17) {
                        driveOnTime = location.timecode
                    } else if (drive.eventType == 18 && driveOnTime > 0L) {
                        // Milliseconds become whole seconds: drive-on at 1,000,000 ms and
                        // drive-off at 1,600,000 ms give 600.
                        sample.duration = (location.timecode - driveOnTime) / 1000L
                    }
                    samples.add(sample)
                }
                page.samples = samples
                results.add(QueryResult(0, page))
                // Same paging step as readDrivingPeriods: resume one second after the batch's end,
                // and stop when that does not move forward.
                val next = data.endTime + 1000L
                if (next <= from) {
                    break
                }
                from = next
            }
            return results
        }

        /**
         * Request type 1 with id -1 and time 0 for a single code, without checkReturnCode. Returns
         * 10 without a device.
         */
        @JvmStatic
        fun addEventRequest(record: DutyEvent, code: EventCode): Int {
            val service = device
            return if (service != null) {
                EventReading().let { fill(record, it, service.requestEventRecord(it, RequestType(1), -1, 0L, code, false)) }
            } else 10
        }

        /**
         * The DutyEvent is returned even on failure, unfilled, with the code beside it. The event
         * codes form the same bit mask as in requestWithOptions, and the code is checked once
         * after the read.
         */
        @JvmStatic
        fun readRecords(intervalTime: Long, vararg types: EventCode): QueryResult<DutyEvent> {
            val service = device
            val record = DutyEvent()
            val returnCode: Int
            if (service != null) {
                // build a bit mask of the requested event codes
                var codeFlags = 0
                for (type in types) {
                    val code = type.code
                    if (code != 0) {
                        codeFlags = codeFlags or (1 shl code)
                    }
                }
                val reading = EventReading()
                returnCode = fill(record, reading, service.readRecords(
                    reading,
                    RequestType(2),
                    0,
                    intervalTime,
                    EventCode(0),
                    false,
                    codeFlags
                ))
            } else {
                returnCode = 10
            }
            checkReturnCode(returnCode)
            return QueryResult(returnCode, record)
        }

        /**
         * Returns "" rather than null on any failure, using the literal keys "rc" and
         * "ReturnValue".
         */
        @JvmStatic
        fun getDeviceSerial(): String? {
            getInstance()
            val service = device
            if (service != null) {
                val returnBundle = service.readSerialNumber()
                if (returnBundle != null &&
                    returnBundle.getInt("rc") == 0 &&
                    returnBundle.containsKey("ReturnValue")
                ) {
                    return returnBundle.getString("ReturnValue")
                }
            }
            return ""
        }

        /**
         * Creates the reader on the first call and keeps it in instance; later calls return the
         * same object.
         */
        @JvmStatic
        fun getInstance(): EobrReader {
            if (instance == null) {
                instance = EobrReader()
            }
            return instance!!
        }

        /**
         * False only in DEVICEFAILURE, OFFLINE and SHUTDOWN. getStatusBuffer checks this before it
         * reads.
         */
        @JvmStatic
        val isConnectable: Boolean
            get() {
                val currentState = getInstance().connectionState
                return currentState != ConnectionState.DEVICEFAILURE && currentState != ConnectionState.OFFLINE && currentState != ConnectionState.SHUTDOWN
            }

        /**
         * Appends positions up to stopTime and reads the next page from the current page's endTime
         * by recursion, one stack frame per page. An empty page with code 0 returns 0 without
         * logging. The code that comes back is the last page's code.
         */
        @JvmStatic
        fun loadRoutePositions(
            routePositions: ArrayList<in Any?>,
            startTime: Long,
            stopTime: Long,
            maxRecords: Short
        ): Int {
            val service = device
            var returnCode: Int
            if (service != null) {
                val positionsResult = service.readRoutePositions(
                    HistogramMode.TIMESTEPS,
                    startTime,
                    maxRecords
                )
                returnCode = positionsResult.code
                if (returnCode == 0 && (positionsResult.payload as EventRecord).samples.size > 0) {
                    val page = positionsResult.payload as EventRecord
                    var done = false
                    for (position in page.samples) {
                        if (position.timestamp > stopTime) {
                            done = true
                            break
                        }
                        routePositions.add(position)
                    }
                    // keep reading from the next page until the stop time is reached
                    if (!done) {
                        returnCode = loadRoutePositions(
                            routePositions,
                            page.endTime,
                            stopTime,
                            maxRecords
                        )
                    }
                    return returnCode
                }
                val failedCode = positionsResult.code
                if (failedCode != 0) {
                    ErrorLogger.logMessage(
                        String.format(
                            "LoadRoutePositions - failed to read positions at time '%d' returnCode '%d'",
                            startTime,
                            failedCode
                        ), false
                    )
                }
            } else {
                returnCode = 10
            }
            return returnCode
        }

        /**
         * True only while the singleton is in READINGHISTORICAL.
         */
        @JvmStatic
        val isReadingHistorical: Boolean
            get() = getInstance().connectionState == ConnectionState.READINGHISTORICAL

        /**
         * Each step runs only when the one before it returned 0, all with request type 1 and id
         * -1: log, event records, trips, event ranges, then counters. The first non-zero code is
         * returned.
         */
        @JvmStatic
        fun syncAll(): Int {
            var returnCode = getInstance().readLog(HistoricalRecord(), true)
            if (returnCode == 0) {
                val type = RequestType(1)
                val eventRecord = DutyEvent()
                eventRecord.id = -1
                returnCode = requestRecord(eventRecord, type, EventCode(0), 0L, true)
                if (returnCode == 0) {
                    val tripData = HosDataRecord()
                    tripData.id = -1
                    returnCode = requestTrip(tripData, type, 0L, true)
                }
                if (returnCode == 0) {
                    val range = IntRange()
                    range.id = -1
                    returnCode = requestEvent(range, type, LogSaver())
                }
                if (returnCode == 0) {
                    val counter = Counter()
                    counter.id = -1
                    returnCode = requestDiagnostic(counter, type)
                }
            }
            return returnCode
        }

        /**
         * Probes once per second from date + 1 s to date + 31 s and returns null when nothing
         * matches. A reading without a positive odometer, or with bit 0x400 of its status flags
         * set, ends the search with null. A reading inside the odometer range is returned
         * unchanged.
         */
        @JvmStatic
        fun findHistoricalRecord(
            date: Date,
            previousSpeed: Float,
            statusFlags: Int,
            rangeStart: Float,
            rangeEnd: Float
        ): HistoricalRecord? {
            var current = DateFormats.addSeconds(date, 1)
            val end = DateFormats.addSeconds(current, 30)
            var done = false
            while (!done) {
                val record = HistoricalRecord()
                val returnCode = getInstance().readHistoryAt(record, current)
                if (returnCode == 0) {
                    if (!(record.getOdometerReading() > 0.0f) || (record.statusFlags and 0x400) > 0) {
                        return null
                    }
                    if (record.getOdometerReading() >= rangeStart && record.getOdometerReading() <= rangeEnd) {
                        return record
                    }
                    // A change between stopped and moving against previousSpeed returns the record
                    // with odometer -1. For example, previousSpeed 0 and a record speed of 12
                    // count as a change, and so do differing status flags.
                    if (previousSpeed <= 0.0f && record.speed > 0.0f || previousSpeed > 0.0f && record.speed <= 0.0f) {
                        record.odometer = -1.0f
                        return record
                    }
                    if (statusFlags != record.statusFlags) {
                        record.odometer = -1.0f
                        return record
                    }
                }
                // Code 11 also ends the search with an odometer of -1. Any other failed code moves
                // on to the next second.
                if (returnCode == 11) {
                    record.odometer = -1.0f
                    return record
                }
                current = DateFormats.addSeconds(current, 1)
                if (current.compareTo(end) > 0) {
                    done = true
                }
            }
            return null
        }

        /**
         * Starts from an rc 10 bundle and replaces it with the device's bundle for the serial,
         * which must not be null.
         */
        @JvmStatic
        fun getDeviceUnitIdBundle(serialNumber: String): Bundle {
            getInstance()
            val service = device
            var returnBundle = Bundle()
            returnBundle.putInt("rc", 10)
            if (service != null) {
                returnBundle = service.getUnitIdBundle(serialNumber)!!
                checkReturnCode(returnBundle.getInt("rc"))
            }
            return returnBundle
        }

        /**
         * Only disconnects the device; connectionState is left unchanged, so callers that need a
         * state change call transitionState themselves.
         */
        @JvmStatic
        fun checkReturnCode(returnCode: Int) {
            // these codes mean the connection is lost, so reset it
            if (returnCode == 10 || returnCode == 255) {
                getInstance()
                val service = device
                if (service != null) {
                    service.disconnect()
                }
            }
        }

        /**
         * Throws ErrorCode10Exception without a device. A device error is passed to
         * checkReturnCode and then rethrown.
         */
        @JvmStatic
        fun shutdownDevice() {
            getInstance()
            val service = device ?: throw ErrorCode10Exception()
            try {
                service.shutdown()
            } catch (e: ErrorCodeException) {
                checkReturnCode(e.errorCode)
                throw e
            }
        }

        /**
         * A non-zero rc throws ProcessingException after the check. Null comes back when no device
         * or no bundle is available.
         */
        @Throws(ProcessingException::class)
        @JvmStatic
        fun readConsoleLog(fDateBegin: Date?, fDateEnd: Date?): String? {
            getInstance()
            val service = device
            if (service != null) {
                val readConsoleReturnBundle = service.readConsoleLog(fDateBegin, fDateEnd)
                if (readConsoleReturnBundle != null) {
                    val rcReadConsole = readConsoleReturnBundle.getInt("rc")
                    checkReturnCode(rcReadConsole)
                    if (rcReadConsole != 0) {
                        throw ProcessingException(
                            String.format(
                                SessionState.getString(R.string.erorrLog_readconsolelogfailed_eld),
                                rcReadConsole
                            )
                        )
                    }
                    return readConsoleReturnBundle.getString("ReturnValue")
                }
            }
            return null
        }

        /**
         * Returns the device's count when present and 1 when there is no device, no bundle or no
         * return value.
         */
        @JvmStatic
        fun getRecordCount(): Int {
            getInstance()
            val service = device
            if (service != null) {
                val recordCountBundle = service.getRecordCount()
                if (recordCountBundle != null) {
                    checkReturnCode(recordCountBundle.getInt(SessionState.getString(R.string.rc)))
                    if (recordCountBundle.containsKey(SessionState.getString(R.string.returnvalue))) {
                        return recordCountBundle.getInt(SessionState.getString(R.string.returnvalue))
                    }
                }
            }
            return 1
        }
    }

    /** The linked device while one is connected; null otherwise. */
    @JvmField
    var link: eobrlink.EobrLink? = null
}
