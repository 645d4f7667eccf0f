/*
 * Runs the screen that activates and releases a USB-tethered ELD, keeping the Activate and Release
 * buttons and a status label in step with the USB state. onCreate registers a receiver for USB
 * attach, detach, permission-denied and CDC-driver broadcasts; the receiver stores each action in
 * lastAction and sets the buttons. onStart starts and binds USBTetheredService, and onStop unbinds
 * it. Activate runs ActivateTask, which builds the tethered DeviceSettings off the UI thread and
 * then uses lastAction to choose a failure dialog, or moves on after success. During the login
 * process the back key is swallowed, the left nav and options menu are hidden, and leaving the
 * screen goes to the post-login path instead of RodsEntry.
 */
package com.milafen.kmb

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.milafen.kmb.fragments.DeviceDiscoveryUSBFrag
import com.milafen.kmb.share.BaseActivity
import com.milafen.kmb.share.DeviceDiscoveryTask
import com.milafen.kmb.share.InitialLoadTask
import com.milafen.kmbapi.controller.utility.ErrorLogger
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper
import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService
import com.milafen.kmbui.R
import actions.USBDiscoveryActions
import app.eld.mandate.EobrConfigController
import app.eld.EobrReader
import app.logs.ProcessingException
import logging.Logger
import app.device.DeviceModel
import app.state.SessionState
import bluetooth.DeviceSettings
import app.eld.mandate.EldSyncHelper
import java.io.IOException
import java.lang.ref.WeakReference

open class DeviceDiscoveryUSB : DiscoveryBase(), USBDiscoveryActions, DeviceDiscoveryTask.Listener {
    private lateinit var fragment: DeviceDiscoveryUSBFrag
    var tetheredService: USBTetheredService? = null

    /**
     * The same connection object is passed to bindService in onStart and to unbindService in
     * onStop; unbindService only accepts the connection that was bound.
     */
    private val serviceConnection = ServiceConnectionHandler()

    /**
     * Stays null until the first USB broadcast reaches this activity. ActivateTask.onPostExecute
     * reads it to choose which failure message to show.
     */
    private var lastAction: String? = null
    var isLoginProcess = false

    /**
     * Saved and restored under the key "initialDiscoveryPerformed", and read only to decide
     * whether InitialLoadTask shows its load screen.
     */
    private var initialDiscoveryPerformed = false

    /**
     * Has three states. When null, showStatusMessage shows the given resource text. When it is a
     * string, even an empty one, that string is shown instead. For example, once onStart sets it
     * to "", a later detach broadcast leaves the label blank instead of showing msgUSBDetached,
     * until Activate sets it back to null.
     */
    private var statusMessage: String? = null

    private inner class ServiceConnectionHandler : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            tetheredService = (binder as USBTetheredService.LocalBinder).service
            serviceBound = true

            // If the service already has a device when the bind completes, the screen opens in the
            // attached state, where only Release is enabled.
            if (tetheredService!!.deviceConnected) {
                showStatusMessage(R.string.msgUSBAttached)
                fragment.activateButton.isEnabled = false
                fragment.releaseButton.isEnabled = true
            }
        }

        /**
         * Android calls this only when the service's process is lost, not on unbindService, so
         * onStop clears serviceBound itself.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            tetheredService = null
            serviceBound = false
        }
    }

    private inner class UsbEventReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lastAction = intent.action
            Logger.info(TAG, "Received broadcast: " + lastAction)
            when (lastAction) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    // An empty string, not null, so showStatusMessage keeps showing a blank label
                    // until Activate resets it to null.
                    statusMessage = ""
                    fragment.messageLabel.text = statusMessage

                    fragment.activateButton.isEnabled = true
                    fragment.releaseButton.isEnabled = false
                }
                // The USB_DISCONNECTED action string gets the same handling as a detach, but only
                // UsbManager.ACTION_USB_DEVICE_DETACHED is added to the filter in onCreate.
                UsbManager.ACTION_USB_DEVICE_DETACHED, "android.hardware.usb.action.USB_DISCONNECTED" -> {
                    showStatusMessage(R.string.msgUSBDetached)

                    fragment.activateButton.isEnabled = false
                    fragment.releaseButton.isEnabled = false
                }
                "com.milafen.kmbapi.USBTethered.USBTetheredService.USB_PERMISSION_NOT_GRANTED" -> {
                    statusMessage = getString(R.string.msgUSBTetheredPermissionDenied)
                    fragment.messageLabel.text = statusMessage

                    fragment.activateButton.isEnabled = true
                    fragment.releaseButton.isEnabled = false
                }
            }
        }
    }

    private val usbReceiver = UsbEventReceiver()

    /**
     * Puts the buttons back in the state before activation, with Activate enabled and Release
     * disabled, and shows the text as given without going through statusMessage.
     */
    override fun showMessage(message: String) {
        fragment.activateButton.isEnabled = true
        fragment.releaseButton.isEnabled = false
        fragment.messageLabel.text = message
    }

    /**
     * Both onCreate and onStart call this, so on a device without USB accessory support the error,
     * with OS, SDK, brand and model, is logged on every start.
     */
    fun checkUsbSupport(): Boolean {
        val usbSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY)
        if (!usbSupported) {
            ErrorLogger.logError(
                String.format(
                    "USB accessories not supported on this device, unable to interface with USB Tethered ELD device. Device info: \n" +
                            "OS Version: %s\n" +
                            "SDK Version: %d\n" +
                            "Brand: %s\n" +
                            "Model: %s\n",
                    Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT,
                    Build.BRAND,
                    Build.MODEL
                ), false
            )
        }
        return usbSupported
    }

    private fun showStatusMessage(resourceIdentifier: Int) {
        if (statusMessage != null) {
            fragment.messageLabel.text = statusMessage
        } else {
            fragment.messageLabel.text = getString(resourceIdentifier)
        }
    }

    /**
     * Finishes this activity first and then starts the next one: the post-login path during login,
     * otherwise RodsEntry with CLEAR_TOP.
     */
    override fun finishOrReturn() {
        finish()

        if (isLoginProcess) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            navigateAfterLogin(isLoginProcess)
        } else {
            navigateToRods(true)
        }
    }

    override fun startDiscovery() {
        DeviceDiscoveryTask(this).execute()
    }

    /**
     * Release: the wired ELD is let go, as its configuration screen's Release does, and is no
     * longer the chosen ELD (EobrService reconnects the chosen one while it is offline); Activate
     * chooses and connects it again.
     */
    override fun onRetry() {
        // When the service is not bound, the call is skipped and only the setting and the message
        // change.
        tetheredService?.disconnect()
        DeviceSettings.current = null
        showMessage(getString(R.string.msg_successfuldisconnection))
    }

    override fun handleActivateButtonClick() {
        // Clearing the override here lets the attached and detached texts from resources show
        // again after this click.
        statusMessage = null

        Logger.trace(Throwable(), "handleActivateButtonClick")

        ActivateTask(this).execute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.baselayout)

        // this receiver handles various USB connect and disconnect events
        val usbFilter = IntentFilter()
        // Receives both the platform attach and detach actions and the service's own action
        // strings. The receiver has no branch for ACTION_CDC_DRIVER_NOT_WORKING, so that action
        // only updates lastAction, which ActivateTask reads later.
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        usbFilter.addAction("com.milafen.kmbapi.USBTethered.USBTetheredService.USB_PERMISSION_NOT_GRANTED")
        usbFilter.addAction("com.milafen.kmbapi.USBTethered.USBTetheredService.ACTION_CDC_DRIVER_NOT_WORKING")

        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered for the
        // whole life of the activity, not just while it is visible.
        registerReceiver(usbReceiver, usbFilter)

        // Only whether the extra is present counts; its value is never read.
        isLoginProcess = intent.hasExtra(resources.getString(R.string.extra_isloginprocess))

        // The initial load runs only on a fresh start. After a restore, InitialLoadTask is not
        // created again.
        if (savedInstanceState == null) {
            val loader = InitialLoadTask(this)
            taskHolder.loadDataTask = loader

            // show the load screen if
            // this is not the login process OR
            // initialDiscoveryPerformed is set to true
            loader.showLoadScreen = !(isLoginProcess && !initialDiscoveryPerformed)

            loader.execute()
        }

        loadContentFragment(DeviceDiscoveryUSBFrag(), false)

        // don't show any navigation when coming from the
        // login process
        if (!isLoginProcess) {
            updateLeftNav()
        } else {
            // The host view may be missing from the layout, so the lookup is nullable and is
            // hidden only when found.
            val leftNavHost = findViewById<View?>(R.id.leftnav_fragment)
            if (leftNavHost != null) {
                leftNavHost.visibility = View.GONE
            }
        }

        // fragment is lateinit, so findContentFragment must have assigned it by now or this access
        // throws. Without USB accessory support both buttons stay disabled. onStart only
        // re-enables them when support is present.
        if (!checkUsbSupport()) {
            statusMessage = getString(R.string.msgUSBTetheredNoUsbSupport)
            fragment.messageLabel.text = statusMessage

            fragment.activateButton.isEnabled = false
            fragment.releaseButton.isEnabled = false
        }
    }

    /**
     * Returning true keeps the menu even during login, where it stays empty.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (!isLoginProcess) {
            populateOptionsMenu(menu)
        }

        return true
    }

    /**
     * Set only in onServiceConnected, and cleared on disconnect or unbind. unbindService is
     * guarded by bindingRequested, as it throws IllegalArgumentException for a connection that is not bound.
     */
    var serviceBound: Boolean = false

    /**
     * Holds what bindService returned, so onStop calls unbindService only after a bind request the
     * system accepted.
     */
    private var bindingRequested = false

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(usbReceiver)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Prevent the user from accidentally exiting the login-portion of the app via the
        // back button.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is consumed only during login; otherwise the default key handling runs.
            if (isLoginProcess) {
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item goes to handleMenuItemSelected first; item id 0 is then also treated as the
        // done button.
        handleMenuItemSelected(item, getController())

        // the user pushed the done button
        if (item.itemId == 0) {
            navigateToRods(true)
        }

        // The superclass result is ignored, and the item is always reported as handled.
        super.onOptionsItemSelected(item)
        return true
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        initialDiscoveryPerformed = savedInstanceState.getBoolean("initialDiscoveryPerformed")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("initialDiscoveryPerformed", initialDiscoveryPerformed)
    }

    override fun onStart() {
        super.onStart()

        // The service is started as well as bound, so under Android's rules it keeps running after
        // onStop unbinds it. The check is skipped only when a still-bound instance reports that it
        // is running.
        if (tetheredService == null || !tetheredService!!.serviceRunning) {
            startService(Intent(this, USBTetheredService::class.java))
        }

        // With BIND_AUTO_CREATE the service is created if needed. onServiceConnected then arrives
        // later on the main thread, so tetheredService is still the old value for the rest of this
        // method.
        bindingRequested = bindService(Intent(this, USBTetheredService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)

        // Each start resets the screen to the unactivated state with an empty override, even when
        // a device is already attached; onServiceConnected may switch it to attached afterwards.
        if (checkUsbSupport()) {
            statusMessage = ""
            fragment.messageLabel.text = statusMessage

            fragment.activateButton.isEnabled = true
            fragment.releaseButton.isEnabled = false
        }
    }

    override fun onStop() {
        super.onStop()
        // serviceBound is cleared here because onServiceDisconnected does not run after an
        // ordinary unbind.
        if (bindingRequested) {
            unbindService(serviceConnection)
            bindingRequested = false
            serviceBound = false
        }
    }

    override fun findContentFragment() {
        super.findContentFragment()

        // The cast throws ClassCastException if content_fragment holds any other fragment type.
        fragment =
            getSupportFragmentManager().findFragmentById(R.id.content_fragment) as DeviceDiscoveryUSBFrag
    }

    override fun onDialogResult(buttonIndex: Int) {
        // Only button index 0 leads to RodsEntry; any other index leaves the screen as it is.
        if (buttonIndex == 0) {
            navigateToRods(true)
        }
    }

    override fun navigateToRods(isBack: Boolean) {
        // A false argument does nothing.
        if (isBack) {
            launchActivity(RodsEntry::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    override fun showError(mb: ProcessingException?, errorMessage: String?) {
        // ignored
    }

    override fun getActivity(): BaseActivity? {
        return this
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getDoneButtonText(): String {
        return getString(R.string.btndone)
    }

    /**
     * A task to activate the ELD.
     */
    private class ActivateTask(activity: DeviceDiscoveryUSB?) :
        AsyncTask<Void?, Void?, Boolean?>() {
        /**
         * The weak reference means a task that outlives the activity does not keep it in memory;
         * each callback checks get() for null.
         */
        private val activityRef: WeakReference<DeviceDiscoveryUSB?>
        /**
         * Any non-null value sends onPostExecute down the failure path, whatever doInBackground
         * returned.
         */
        private var lastException: ProcessingException? = null
        /**
         * Stays null if the activity was already finishing when the task was built, so no dialog
         * is shown or dismissed.
         */
        private var progressDialog: ProgressDialog? = null

        init {
            Logger.trace(Throwable(), "ActivateTask")

            activityRef = WeakReference<DeviceDiscoveryUSB?>(activity!!)
            if (!activity.isFinishing()) {
                // ProgressDialog.show displays the dialog at once, so onPreExecute only shows it
                // again if it is no longer showing.
                progressDialog = ProgressDialog.show(
                    activity, "", activity.getString(R.string.lblactivating)
                )
            }
        }

        /**
         * If no tethered device is present, this returns false without setting lastException.
         * onPostExecute then treats the run as a non-exception result: outside login it shows
         * activation failed, and during login it moves on without starting EobrService.
         */
        override fun doInBackground(vararg params: Void?): Boolean {
            var success = false
            try {
                val handler = EldSyncHelper()

                if (USBTetheredService.hasTetheredDevice()) {
                    // Create the device settings
                    DeviceSettings.current = DeviceSettings().apply {
                        name = "STMicroelectronics"
                        model = DeviceModel.JJK_TETHERED
                    }

                    // Only a true result from processEldEvent leads to the licence-plate lookup
                    // below.
                    success = handler.processEldEvent(DeviceSettings.current)

                    if (success) {
                        val wsh = RestWebServiceHelper()
                        // The ELD id from the config controller is sent to the web service, and
                        // the value it returns becomes the reader's serial number.
                        val result = wsh.getEobrLicensePlateNumber(
                            EobrConfigController(EobrReader.getInstance()).getEobrId()
                        )
                        EobrReader.getInstance().serialNumber = result
                    }
                }
            } catch (ex: ProcessingException) {
                lastException = ex
                Logger.error(TAG, ex, "Caught an Exception")
            } catch (ex: IOException) {
                // The IOException is wrapped so that onPostExecute only has to deal with
                // ProcessingException; only its message is carried over.
                lastException = ProcessingException(ex.message)
                ex.printStackTrace()
                Logger.error(TAG, ex, "Caught an Exception")
            }

            return success
        }

        override fun onPostExecute(result: Boolean?) {
            val activity = activityRef.get()
            if (activity != null) {
                // Branches on lastAction: null or the permission-not-granted action shows a
                // permission-denied dialog, the CDC-driver action is only logged, and any other
                // action, such as attach or detach, opens the firmware upgrade prompt.
                if (lastException != null) {
                    if (activity.lastAction == null) {
                        Logger.warn(TAG, "Permission Denied")
                        val title = activity.getString(R.string.msg_permission_denied)
                        val message = activity.getString(R.string.msg_permission_denied_host)

                        ErrorLogger.logError(message, false)

                        // A failure to show the dialog is logged instead of being thrown out of
                        // onPostExecute.
                        try {
                            activity.showMessageDialog(
                                activity, title, message
                            )
                        } catch (t: Throwable) {
                            ErrorLogger.logException(null, t)
                        }
                    } else if ("com.milafen.kmbapi.USBTethered.USBTetheredService.USB_PERMISSION_NOT_GRANTED" == activity.lastAction) {
                        Logger.warn(TAG, "Permission Denied")
                        val title = activity.getString(R.string.msg_permission_denied)
                        val message = activity.getString(R.string.msg_permission_denied_host)

                        ErrorLogger.logError(message, false)

                        try {
                            activity.showMessageDialog(
                                activity, title, message
                            )
                        } catch (t: Throwable) {
                            ErrorLogger.logException(null, t)
                        }
                    } else if ("com.milafen.kmbapi.USBTethered.USBTetheredService.ACTION_CDC_DRIVER_NOT_WORKING" == activity.lastAction) {
                        Logger.warn(TAG, "CDC Driver Connection Failure")
                    } else {
                        val title = activity.getString(R.string.msg_nopartnershipestablished)
                        val defaultMessage = activity.getString(R.string.msg_activationfailed)

                        // Dialog id 0 is shown, and FirmwarePromptListener receives the user's
                        // choice.
                        activity.showConfirmDialog(
                            activity,
                            0,
                            activity.getString(R.string.tethered_firmware_version_upgrade_prompt),
                            FirmwarePromptListener(activity)
                        )
                    }
                } else {
                    // During login the screen always moves on, but EobrService is started only
                    // when activation succeeded.
                    if (activity.isLoginProcess) {
                        // doInBackground always returns a non-null Boolean, so the !! here does
                        // not throw.
                        if (result!!) {
                            activity.startService(Intent(activity, EobrService::class.java))
                        }
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

                        activity.navigateAfterLogin(activity.isLoginProcess)
                    } else if (result == true) {
                        activity.showStatusMessage(R.string.msgUSBAttached)

                        activity.fragment.activateButton.isEnabled = false
                        activity.fragment.releaseButton.isEnabled = true
                    } else {
                        activity.showMessage(activity.getString(R.string.msg_activationfailed))
                    }

                    // The video integration check is made on both login and non-login success
                    // paths.
                    if (EncompassVideoCommunicationActivity.isVideoIntegrationActive()) {
                        activity.runOnUiThread(UiActionRunnable(activity, 1))
                    }
                }

                if (progressDialog != null) {
                    // A failed dismiss, for example because the window is already gone, is logged
                    // with a fixed message naming the context and task.
                    try {
                        if (progressDialog!!.isShowing()) {
                            progressDialog!!.dismiss()
                        }
                    } catch (e: Exception) {
                        val diagnosticMessage = String.format(
                            "AsyncTask DialogDismissException- Context: %s, Task: %s",
                            "DeviceDiscoveryUSB",
                            "ActivateTask"
                        )
                        ErrorLogger.logError(diagnosticMessage, false)
                    }
                }

                // in all cases, set the orientation back
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }

            // This block runs whether or not the activity still exists, and reads the serial
            // number straight from the device. A result with rc 0 and a non-empty ReturnValue sets
            // the device id in the session's trip information. Any exception, including a null
            // device, is caught and stored in lastException.
            try {
                val reader = EobrReader.getInstance()
                val resultBundle = EobrReader.device!!.readSerialNumber()

                val rc = resultBundle.getInt("rc")
                if (rc == 0) // "Success"
                {
                    val deviceIdNumber = resultBundle.getString("ReturnValue")

                    if (!TextUtils.isEmpty(deviceIdNumber)) {
                        // Set the device id number property
                        SessionState.getInstance()
                            .tripInformation
                            .setDeviceIdNumber(deviceIdNumber)
                    }
                }
            } catch (ex: Exception) {
                lastException = ProcessingException(ex.message)
            }
        }

        override fun onPreExecute() {
            val activity = activityRef.get()
            if (activity != null) {
                // Orientation is locked for the whole task; onPostExecute sets it back to
                // SCREEN_ORIENTATION_USER, but only when the activity is still reachable.
                activity.lockScreenOrientation()
                if (progressDialog != null) {
                    if (!progressDialog!!.isShowing()) {
                        progressDialog!!.show()
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
        private const val TAG = "DeviceDiscoveryUSB"
    }
}
