/*
 * Runs a bound Android service that connects to one BLE device over GATT, bonds with it, finds its
 * service's characteristics and feeds the bytes it reads into an HOS data processor. A caller
 * binds through LocalBinder, then calls resetLatches and connectToGattService2. From there,
 * gattCallback moves through connection, service discovery and startReading, which sets up
 * processing and queues the first reads. Every read goes through the shared CommandQueueManager,
 * and each GATT completion callback removes the head command, clears busy and drains the queue.
 * CountDownLatch fields let blocking callers wait for milestones, and disconnect2 is the teardown
 * called by errors, adapter shutdown, retry failure and onDestroy.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import bluetooth.DeviceSettings
import app.data.compliance.IxlanorHOSDataFacade
import app.data.dao.IxlanorHosDataTable
import app.eld.EobrReader
import app.hos.model.Thresholds
import app.ixvivo.HosDataProcessor
import app.ixvivo.executeEventRecordProcessors
import app.ixvivo.startLiveDataProcessing
import app.state.SessionState
import com.milafen.kmb.DispatchRunnable3
import com.milafen.kmb.EventActionRunnable
import com.milafen.kmb.TaskRunnable
import com.milafen.kmbapi.controller.utility.ErrorLogger
import ixlanor.ble.IxlanorServiceUuids
import ixlanor.ble.IxlanorServiceUuids.UuidNames
import ixlanor.codec.CharacteristicReadTask
import command.RetryFailureListener
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class IxlanorService : Service() {

    lateinit var bluetoothManager: BluetoothManager
    var bluetoothAdapter: BluetoothAdapter? = null
    var deviceInfo: DeviceSettings? = null
    /**
     * Single-thread scheduler for the periodic TaskRunnable. It is shut down on disconnect or
     * unbind, and getExecutor recreates it on demand.
     */
    private var executor: ScheduledThreadPoolExecutor? = null
    enum class ConnectionState {
        STATE_DISCONNECTED,
        STATE_CONNECTED
    }
    /**
     * Each latch has a count of 1 and is released by one event. bondLatch is released by the bond
     * receiver, connectedLatch by STATE_CONNECTED, serviceLatch by service discovery, mtuLatch by
     * a successful MTU change, and liveDataLatch by a live data read. They stay null until
     * resetLatches runs.
     */
    var bondLatch: CountDownLatch? = null
    var connectedLatch: CountDownLatch? = null
    var serviceLatch: CountDownLatch? = null
    var mtuLatch: CountDownLatch? = null
    var liveDataLatch: CountDownLatch? = null
    var bluetoothGatt: BluetoothGatt? = null

    // Empty Binder class for binding to the IxlanorService.
    private val binder = LocalBinder()

    // Instance of ProcessManager to process data received from the API.
    var processManager: HosDataProcessor? = null

    // Last raw live data read from the device
    var lastLiveData: ByteArray? = null

    // Current connection state of the Ixlanor device
    private var connectionState: ConnectionState = ConnectionState.STATE_DISCONNECTED
    // Tracks if UDR data is already being read from the Ixlanor device
    enum class UdrReadState {
        /**
         * UNREAD becomes READING in startReading. READING becomes READ once UDR processing stops
         * returning true. disconnect2 puts it back to UNREAD.
         */
        UNREAD, READING, READ
    }

    // Shared command queue; created once and reused until its instance is cleared
    private val commandQueueManager: CommandQueueManager = run {
        // Runs when the queue gives up retrying: the reader is marked DEVICEFAILURE and the whole
        // connection is torn down through disconnect2.
        val listener = object : RetryFailureListener {
            override fun onRetryFailure() {
                ErrorLogger.log("Ixlanor Retry failure has been called. Transitioning to DEVICEFAILURE connection state.", false)
                EobrReader.getInstance().transitionState(EobrReader.ConnectionState.DEVICEFAILURE, "Ixlanor device state is set to DEVICEFAILURE")
                disconnect2()
            }
        }
        // Double-checked locking on the CommandQueueManager companion. If an instance already
        // exists, it is reused, and the listener built above is not attached to it.
        CommandQueueManager.instance ?: synchronized(CommandQueueManager) {
            CommandQueueManager.instance ?: CommandQueueManager(listener).also { CommandQueueManager.instance = it }
        }
    }

    // Watches for responses from the API device like when it has received data.
    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        // Any STATE_DISCONNECTED is handled first, whatever the status. Only other states are then
        // sorted by status.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val stateName = when (newState) {
                BluetoothProfile.STATE_DISCONNECTED -> "STATE_DISCONNECTED"
                BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING"
                BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED"
                BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING"
                else -> newState.toString()
            }
            Log.d(TAG, "onConnectionStateChange: status=${UuidNames.gattStatusName(status)}, newState=$stateName")
            ErrorLogger.log("onConnectionStateChange: status=${UuidNames.gattStatusName(status)}, newState=$stateName", false)

            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handleDisconnectedState()
                return
            }

            when(status) {
                BluetoothGatt.GATT_SUCCESS -> handleGattSuccess(gatt, newState)

                // These two status values are handled alike: handleGattError resets the latches
                // and disconnects.
                133 ->  handleGattError()

                8 -> handleGattError()

                else -> {
                    // An unrecognised status with a connected or transitional state is only
                    // logged; no teardown or retry happens.
                    Log.w(TAG, "onConnectionStateChange: Unexpected status $status")
                    ErrorLogger.log("onConnectionStateChange: Unexpected status $status", false)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onServicesDiscovered received: $status")
                return
            }
            Log.d(TAG, "onServicesDiscovered received: $status")
            // The non-success case has already returned above, so the handler always gets
            // GATT_SUCCESS here.
            handleServicesDiscovered(gatt!!, status)
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            @Suppress("DEPRECATION") status: Int
        ) {
            // Below Android 13 the platform calls this overload, and the value is read from the
            // characteristic. From Android 13 on, the value comes as a parameter in the overload
            // below. So forwarding only on older versions keeps each read from being handled
            // twice.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                onCharacteristicRead(gatt!!, characteristic!!, characteristic.value, status)
            }

        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "handleCharacteristicRead() ERROR Read failed for characteristic: ${characteristic.uuid}, status $status")
                ErrorLogger.log("handleCharacteristicRead() ERROR Read failed for characteristic: ${characteristic.uuid}, status $status", false)
                // Returns before the poll at the end, so the failed command stays at the head of
                // the queue while retryOrDisconnect decides what to do.
                commandQueueManager.retryOrDisconnect()
                return
            }

            when (characteristic.uuid) {
                LIVE_DATA_UUID -> {
                    try {
                        // Store the raw bytes
                        lastLiveData = value
                        // Releases anyone waiting for the first live record. Later countDown calls
                        // on a latch already at zero do nothing.
                        liveDataLatch?.countDown()

                        // Use the process manager if available
                        processManager?.let { manager ->
                            manager.hosProcessor.processMessage(value, true)
                        } ?: Log.d(TAG, "processLiveData() Process manager is not initialized!")
                    } catch (e: Exception) {
                        Log.d(TAG, "processLiveData() Exception: ${e.message}", e)
                        ErrorLogger.logThrowable(null, e)
                    }
                }
                DRIVER_ID_UUID -> {
                    runCatching {
                        // Reads the first four bytes as a little-endian int: bytes 01 00 00 00
                        // give 1. With fewer than four bytes, getInt throws
                        // BufferUnderflowException, which runCatching passes to the onFailure
                        // branch.
                        val driverId = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).int
                        Log.d(TAG, "processDriverIdData() Driver Id is $driverId")
                    }.onFailure { e ->
                        Log.d(TAG, "processDriverIdData() Exception: ${e.message}")
                        ErrorLogger.logThrowable(null, e)
                    }
                }
                UDR_UUID -> {
                    runCatching {
                        // processResult is null when no processor exists, or the processor's
                        // result. The loop goes on only when it is exactly true. Null, false or an
                        // exception all set READ and end the UDR reads.
                        val processResult = processManager?.let { manager ->
                            val result = manager.hosProcessor.processMessage(value, false)
                            // If processing failed, add to the UDR queue
                            if (!result) {
                                manager.udrQueue.complete(Unit)
                            }
                            result
                        }

                        if (processResult != true) {
                            udrReadState = UdrReadState.READ
                        }
                    }.onFailure { e ->
                        Log.d(TAG, "processUdrData() Exception: ${e.message}")
                        udrReadState = UdrReadState.READ
                    }
                    // Queued for every UDR response, before the next UDR read below, so it comes
                    // ahead of that read in the queue.
                    commandQueueManager.enqueue(EventActionRunnable(this@IxlanorService, 4))

                    if (udrReadState == UdrReadState.READING) {
                        // While still READING, each UDR response queues another UDR read. This
                        // repeats until processing reports no more records.
                        readCharacteristic2(udrCharacteristic)
                    }
                }
                UDR_ACK_UUID -> Log.d(TAG, "processCharacteristic() UDR ACK Data")
            }
            // Remove the finished command and start the next one
            synchronized(commandQueueManager) {
                // Runs for every read that came back with GATT_SUCCESS, including those whose
                // branch caught an exception. Holding the manager's lock makes the poll, the busy
                // reset and the drain one step for other code locking the same object.
                commandQueueManager.commandQueue.poll()
                commandQueueManager.busy = false
                commandQueueManager.drainQueue()
            }

        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            if (characteristic != null) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // Only failures on characteristics listed in SERVICE_UUIDS are retried. A
                    // failed write to any other characteristic falls through and is treated as
                    // finished.
                    if (characteristic.uuid in IxlanorServiceUuids.SERVICE_UUIDS) {
                        Log.d(TAG, "handleCharacteristicWrite() ERROR Write failed for characteristic: ${characteristic.uuid}, status ${UuidNames.gattStatusName(status)}")
                        ErrorLogger.log("handleCharacteristicWrite() ERROR Write failed for characteristic: ${characteristic.uuid}, status ${UuidNames.gattStatusName(status)}", false)
                        commandQueueManager.retryOrDisconnect()
                        return
                    }
                }
                Log.d(TAG, "handleCharacteristicWrite() ${UuidNames.describe(characteristic.uuid)}")
            }
            // Remove the finished command and start the next one
            synchronized(commandQueueManager) {
                // A null characteristic also reaches here, so the queue always moves on unless a
                // retry was requested above.
                commandQueueManager.commandQueue.poll()
                commandQueueManager.busy = false
                commandQueueManager.drainQueue()
            }
        }

        private fun handleDisconnectedState() {
            ErrorLogger.log("Disconnected from GATT server.", false)
            Log.d(TAG, "handleDisconnectedState() Disconnected from GATT server.")
            disconnect2()
        }

        private fun handleGattSuccess(gatt: BluetoothGatt, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Log.d(TAG, "handleGattSuccess() Connected to GATT server. Starting service discovery")
                    ErrorLogger.log("STATE_CONNECTED Connected to GATT server. Starting service discovery.", false)
                    // Released before discovery starts, so connectToGattService2 stops waiting as
                    // soon as the link is up, not once services are known.
                    connectedLatch?.countDown()
                    gatt.discoverServices()
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    Log.d(TAG, "handleGattSuccess() Disconnected from GATT server.")
                    ErrorLogger.log("STATE_DISCONNECTED Disconnected from GATT server.", false)
                    disconnect2()
                }

                else -> {
                    Log.d(TAG, "handleGattSuccess() State changed to an unhandled state: $newState")
                    ErrorLogger.log("State changed to an unhandled state: $newState", false)
                }
            }
        }

        private fun handleServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // The four characteristics must be assigned before startReading, which reads
            // driverIdCharacteristic and udrCharacteristic at once.
            val service = gatt.getService(SERVICE_UUID)
            if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
                Log.d(TAG, "onServicesDiscovered() Service found. BluetoothGatt status successful.")
                commandCharacteristic = service.getCharacteristic(LIVE_DATA_UUID)
                udrCharacteristic = service.getCharacteristic(UDR_UUID)
                ackCharacteristic = service.getCharacteristic(UDR_ACK_UUID)
                driverIdCharacteristic = service.getCharacteristic(DRIVER_ID_UUID)
                connectionState = ConnectionState.STATE_CONNECTED
                serviceLatch?.countDown()
                // connectionState and serviceLatch are set first, so the service counts as
                // connected before any read is queued.
                startReading()
            } else {
                ErrorLogger.log("Ixlanor Service: Service not found. BluetoothGatt status unsuccessful. Gatt Status: ${UuidNames.gattStatusName(status)}", false)
                Log.d(TAG, "onServicesDiscovered() Service not found. BluetoothGatt status unsuccessful")
                disconnect2()
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed MTU request leaves mtuLatch untouched; only a successful change
                // releases it.
                mtuLatch?.countDown()
                Log.d(TAG, "onMtuChanged() MTU changed to $mtu bytes")
            } else {
                Log.d(TAG, "onMtuChanged() MTU request failed with status $status")
            }
        }

        private fun handleGattError() {
            Log.e(TAG, "handleGattError() A GATT error occurred")
            ErrorLogger.log("Ixlanor Service: GATT_ERROR STATE Retry connection", false)
            // Fresh latches are made before the teardown, so the next connection attempt has
            // unreleased latches to wait on.
            resetLatches()
            connectionState = ConnectionState.STATE_DISCONNECTED
            disconnect2()
        }
    }

    // Binder returned to clients binding to the service
    inner class LocalBinder : Binder() {
        /**
         * Returns the running service itself, so a bound client in the same process can call its
         * public methods directly.
         */
        fun getService(): IxlanorService = this@IxlanorService
    }

    override fun onCreate() {
        super.onCreate()
        bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // getAdapter returns null on a device without Bluetooth; connectToGattService2 checks for
        // this and refuses to connect.
        bluetoothAdapter = bluetoothManager.adapter
    }

    /**
     * Once the characteristics are known: the driver id exchange, the UDR reads (each acknowledged,
     * until the device has none left) and the periodic live data reads.
     */
    private fun startReading() {
        // Processing is set up first, so processManager exists before any read result can arrive
        // in the callback.
        startProcessing()
        commandQueueManager.enqueue(DispatchRunnable3(this, 2))
        readCharacteristic2(driverIdCharacteristic)
        // Set before the read is queued, so the state is already READING when the first UDR
        // response is checked in onCharacteristicRead.
        udrReadState = UdrReadState.READING
        readCharacteristic2(udrCharacteristic)
        // First run is immediate, then 1 second after each run ends, on the executor returned by
        // getExecutor.
        getExecutor().scheduleWithFixedDelay(TaskRunnable(this, 1), 0, 1, TimeUnit.SECONDS)
    }

    /**
     * The processing of this device's data: the UDR records first (once the device has none left),
     * then the live data, with the company's driving speed and stop time; HOS jumps are looked for in
     * the data from the device's last live record before this connection on. Both wait for their ready
     * signal, which the reader's device gives once it is initialized (IxlanorEldDevice).
     */
    private fun startProcessing() {
        val company = SessionState.getInstance().getCompanyConfig()
        // The stop time is turned from minutes into hours: for example, 30 minutes gives 0.5.
        val thresholds = Thresholds(company.drivingStartSpeed.toFloat(), company.drivingStopTimeMinutes / 60.0)
        // The latest stored record for this device id is looked up. deviceInfo must be set
        // beforehand, or the !! throws.
        val last = IxlanorHOSDataFacade().persist.queryItem(IxlanorHosDataTable.SELECT_LATEST, arrayOf(deviceInfo!!.deviceId.toInt().toString()))
        // The start time is the last stored record's bestTime, or now when the device has no
        // stored records. The end bound is Long.MAX_VALUE.
        val manager = HosDataProcessor(deviceInfo!!.deviceId.toInt(), last?.bestTime ?: System.currentTimeMillis(), Long.MAX_VALUE)
        // the history read starts there too (the seeded clock), so the events made from the gap are read
        last?.bestTime?.let { manager.timestampManager.seedClock(it) }
        // UDR and live processing share the same thresholds object.
        manager.thresholdManager.udrSender = thresholds
        manager.thresholdManager.liveSender = thresholds
        processManager = manager
        manager.coroutineScope.launch {
            // coroutineScope suspends until every child started by executeEventRecordProcessors
            // finishes, so live processing only starts after that. Cancelling
            // manager.coroutineScope in disconnect2 stops both.
            coroutineScope { executeEventRecordProcessors(manager, this) }
            startLiveDataProcessing(manager, thresholds)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "onBind() Service bound.")
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.d(TAG, "onUnbind() Service unbound.")
        Log.d(TAG, "close()")
        Log.d("CommandQueueManager", "Resetting Command Queue")
        // Only the queue, the executor and the GATT client are released here. The receiver,
        // connection state, processing and the CommandQueueManager instance are left to
        // disconnect2.
        commandQueueManager.commandQueue.clear()
        commandQueueManager.busy = false
        commandQueueManager.retryCount = 0
        Log.d(TAG, "stopPeriodicLiveDataSynchronization()")
        try {
            executor?.shutdownNow()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        bluetoothGatt?.close()
        return super.onUnbind(intent)
    }

    // Watches for Bluetooth events like when the bond state is changed.
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: run {
                Log.d(TAG, "onReceive() action is null")
                return
            }

            // Events count only when bluetoothGatt is connected to the address in deviceInfo.
            // After disconnect2 sets bluetoothGatt to null, every event is ignored, including
            // adapter state changes.
            val device = bluetoothAdapter?.getRemoteDevice(deviceInfo?.address)
            if (device == null || bluetoothGatt?.device?.address != device.address) {
                Log.d(TAG, "onReceive() Gatt is null or OnReceive is not for the connecting device")
                return
            }

            when (action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    // Only STATE_OFF tears down. Other adapter states, such as turning off or on,
                    // are ignored.
                    if (state == BluetoothAdapter.STATE_OFF) {
                        Log.d(TAG, "onReceive() BluetoothAdapter.ACTION_STATE_CHANGED STATE_OFF")
                        disconnect2()
                    }
                }

                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val currentState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                    val previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)

                    Log.d(TAG, String.format(
                        "onReceive() Current state is %s, Previous state is %s",
                        UuidNames.bondStateName(currentState),
                        UuidNames.bondStateName(previousState)
                    ))

                    // Both a fresh bond and a finished pairing release bondLatch, which ends the
                    // wait in validateBondState.
                    if ((previousState == BluetoothDevice.BOND_NONE || previousState == BluetoothDevice.BOND_BONDING) &&
                        currentState == BluetoothDevice.BOND_BONDED) {
                        Log.d(TAG, "onReceive() Device Bonded")
                        bondLatch?.countDown()
                    }

                    if (previousState == BluetoothDevice.BOND_BONDING && currentState == BluetoothDevice.BOND_NONE) {
                        Log.d(TAG, "onReceive() Device Bond Canceled by the user")
                        ErrorLogger.log("Ixlanor Service: Device Bond Canceled by the user", false)
                        // A cancelled pairing also releases the latch, so validateBondState stops
                        // waiting early and returns false because the device is not bonded.
                        bondLatch?.countDown()
                    }
                }
            }
        }
    }
    @SuppressLint("MissingPermission")
    fun connectToGattService2(address: String?): Boolean {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "connectToGattService() BluetoothAdapter not initialized or unspecified address.")
            return false
        }

        val device = bluetoothAdapter?.getRemoteDevice(address)
        if (device == null) {
            Log.d(TAG, "connectToGattService() Device not found. Unable to connect.")
            return false
        }

        // Any earlier client is closed first, so each call leaves only one GATT client held by
        // bluetoothGatt.
        bluetoothGatt?.close()
        bluetoothGatt = null
        // Registered for each connection; disconnect2 unregisters it.
        registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED).apply { addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED) })
        bluetoothGatt = device.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // autoConnect is false, and from Android 6 the LE transport is forced.
                it.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            } else {
                it.connectGatt(this, false, gattCallback)
            }
        }

        // This blocks the calling thread for up to 5 seconds. If resetLatches was never called,
        // connectedLatch is null, the comparison with true is false and the method returns false.
        // Bond checking runs only after a timely connection.
        return connectedLatch?.await(5, TimeUnit.SECONDS) == true && 
               device.validateBondState()
    }

    private fun BluetoothDevice.validateBondState(): Boolean {
        Log.d(TAG, "validateBondState() bond state is ${UuidNames.bondStateName(this.bondState)}")
        // BONDED passes at once. BONDING, or any other state, returns false without waiting.
        return when (this.bondState) {
            BluetoothDevice.BOND_NONE -> {
                val isBonded = this.createBond()
                Log.d(TAG, "validateBondState() isBonded is $isBonded")
                if (!isBonded) return false

                // Waits up to 60 seconds for the receiver to release bondLatch. The result comes
                // from the bond state afterwards, not from whether the wait timed out.
                bondLatch?.await(60, TimeUnit.SECONDS)
                this.bondState == BluetoothDevice.BOND_BONDED
            }
            BluetoothDevice.BOND_BONDED -> true
            else -> false
        }
    }
    
    @SuppressLint("MissingPermission")
    fun disconnect2() {
        Log.d(TAG, "disconnect() has been called")
        // Each caller, including the retry-failure listener, leaves the reader in OFFLINE once
        // this method has run.
        EobrReader.getInstance().transitionState(EobrReader.ConnectionState.OFFLINE,
            "Ixlanor device state is set to OFFLINE")
        lastLiveData = null
        // Cancelling the scope stops the UDR and live coroutines started in startProcessing before
        // the live data is stopped.
        processManager?.let { manager ->
            manager.coroutineScope.cancel("Cleaning up ProcessManager")
            manager.stopLiveData()
        }
        Log.d(TAG, "stopPeriodicLiveDataSynchronization()")
        try {
            // Stops the periodic TaskRunnable; getExecutor creates a new executor on the next
            // startReading.
            executor?.shutdownNow()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        Log.d("CommandQueueManager", "Resetting Command Queue")
        commandQueueManager.commandQueue.clear()
        commandQueueManager.busy = false
        commandQueueManager.retryCount = 0
        Log.d("CommandQueueManager", "Clear Instance")
        // The handler thread is quit and the shared instance cleared under the manager's lock. The
        // next service instance then builds a new CommandQueueManager.
        synchronized(commandQueueManager) {
            if (commandQueueManager.handlerThread.isAlive) {
                commandQueueManager.handlerThread.quitSafely()
            }
            commandQueueManager.busy = false
            CommandQueueManager.instance = null
        }
        udrReadState = UdrReadState.UNREAD
        connectionState = ConnectionState.STATE_DISCONNECTED
        // Skipped when there is no client, so repeated calls from several callbacks do not touch a
        // closed client.
        bluetoothGatt?.let {
            it.disconnect()
            it.close()
            bluetoothGatt = null
        }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example on a second disconnect, and that case is only logged.
            unregisterReceiver(bluetoothReceiver)
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "disconnect() IllegalArgumentException: ${e.message}")
        }
    }

    fun getExecutor(): ScheduledThreadPoolExecutor {
        // Creates a new single-thread executor when there is none or the last one was shut down,
        // so scheduling after a disconnect still works.
        if (executor == null || executor!!.isShutdown || executor!!.isTerminated) {
            executor = ScheduledThreadPoolExecutor(1)
        }
        return executor!!
    }

    // Reads the value from a Ixlanor characteristic
    @SuppressLint("MissingPermission")
    fun readCharacteristic2(characteristic: BluetoothGattCharacteristic): Boolean {
        // Only characteristics with the read property can be read
        if ((characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            // Bitwise check: properties 0x0A (read 0x02 with write 0x08) pass, while 0x08 alone
            // returns false without queueing anything.
            Log.d(TAG, "readCharacteristic() Does not support reading")
            return false
        }

        // Enqueue the read operation using the CommandQueueManager instance
        return commandQueueManager.enqueue(CharacteristicReadTask(this, characteristic, commandQueueManager))
    }

    // Resets the CountDownLatch objects between disconnects
    fun resetLatches() {
        // A CountDownLatch cannot be reused once it reaches zero, so every attempt needs new ones.
        // This runs before connecting and in handleGattError.
        bondLatch = CountDownLatch(1)
        connectedLatch = CountDownLatch(1)
        serviceLatch = CountDownLatch(1)
        mtuLatch = CountDownLatch(1)
        liveDataLatch = CountDownLatch(1)
    }

    // Writes a value to a characteristic of the Ixlanor device.
    @SuppressLint("MissingPermission")
    fun writeToCharacteristic(
        characteristic: BluetoothGattCharacteristic?,
        data: ByteArray?
    ) {
        // Does nothing while no GATT client exists. Otherwise characteristic and data must be
        // non-null, or the !! throws.
        val localGatt = bluetoothGatt ?: return

        when {
            // From Android 13 the value is passed with the call. On older versions it is stored on
            // the characteristic object before writing.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> localGatt.writeCharacteristic(
                characteristic!!,
                data!!,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            )
            else -> {
                // Default write type asks the device for a response, so onCharacteristicWrite
                // fires and moves the queue on.
                characteristic!!.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                characteristic.value = data
                @Suppress("DEPRECATION")
                localGatt.writeCharacteristic(characteristic)
            }
        }
    }

    // Defines the UUIDs for the Ixlanor service and its characteristics
    // to be used when using the Ixlanor device for communication.
    // UUIDs are unique and follow the RFC 4122 standard
    companion object {
        private const val TAG = "IxlanorService"

        /**
         * The when in onCharacteristicRead and handleServicesDiscovered matches these by UUID
         * equality.
         */
        val SERVICE_UUID: UUID = UUID.fromString("9e675d27-6168-435f-aeab-8b3b55b88352")
        val LIVE_DATA_UUID: UUID = UUID.fromString("edf3390e-7595-44ec-b0ec-78c0994ec480")
        val DRIVER_ID_UUID: UUID = UUID.fromString("66f1f9bd-a832-434e-a5ae-4b4d306dfe5e")
        val UDR_UUID: UUID = UUID.fromString("705dfc85-d511-4dc6-b6eb-834a66338303")
        val UDR_ACK_UUID: UUID = UUID.fromString("4c10425e-95c0-490c-870e-d6a1688f0982")

        /**
         * Kept in the companion object, so there is one value for the class, not one per service
         * instance.
         */
        var udrReadState = UdrReadState.UNREAD
    }

    // BLE characteristics of the Ixlanor device used to store important data.
    lateinit var commandCharacteristic: BluetoothGattCharacteristic
    /**
     * Each is set only in handleServicesDiscovered. Reading one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var udrCharacteristic: BluetoothGattCharacteristic
    lateinit var ackCharacteristic: BluetoothGattCharacteristic
    lateinit var driverIdCharacteristic: BluetoothGattCharacteristic

    override fun onDestroy() {
        Log.d(TAG, "onDestroy() is called")
        // Full teardown runs before the service is stopped and the superclass cleans up.
        disconnect2()
        stopSelf()
        super.onDestroy()
    }
}
