/*
 * Shows the Bluetooth ELD devices the phone can use, lets the driver connect to or release one,
 * and keeps one of them as the saved default in shared preferences. onCreate builds the views. On
 * the first creation for a view model it loads and checks the saved default and may start a
 * connection; it then registers the state receiver and calls setupViews, which leads to
 * updateDeviceList and selectCurrentDevice. All list and selection state is kept in
 * MessageThreadViewModel, so it survives re-creation: threads holds the list, owner the saved
 * default, sender the selected device, and messageCount the remembered index. Two broadcast
 * receivers update that state and the screen when adapter, bond or discovery events arrive, and
 * releaseResources undoes the registrations when the activity is destroyed.
 */
package com.milafen.kmb

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.milafen.kmb.share.BaseActivity
import com.milafen.kmb.share.ReleaseConnectionTask
import com.milafen.kmbapi.controller.utility.ViewUtils
import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService
import com.milafen.kmbui.R
import com.milafen.kmb.adapters.DeviceListAdapter
import app.viewmodel.MessageThreadViewModel
import app.rules.MessageSeverity
import app.eld.EobrReader
import app.state.SessionState
import app.device.filter.DeviceUnitFilter
import bluetooth.DeviceSettings
import app.device.DeviceModel
import app.logs.ProcessingException
import viewholders.SettingsViews
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Acts as its own controller and as the release callback for ReleaseConnectionTask; every screen
 * change goes through viewBinding, which onCreate must set before any other method here runs.
 */
class DeviceDiscovery : DiscoveryBase(), ReleaseConnectionTask.ReleaseCallback {
    lateinit var viewBinding: SettingsViews
    var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Holds this same activity, so reads through it reach the getters below, such as
     * currentEobrName and discoveryState.
     */
    lateinit var controllerMethods: DeviceDiscovery
    /**
     * Survives re-creation; its hasUnread flag is what keeps the one-time start-up block in
     * onCreate from running again after rotation.
     */
    lateinit var viewModel: MessageThreadViewModel
    var deviceListAdapter: DeviceListAdapter? = null
    /**
     * Base text of the default switch; setDefaultLabel appends a device name to it, and the bare
     * text is shown while no default is set.
     */
    var defaultEldLabel: String? = null
    /**
     * Set from the presence of a saved bundle in setupViews and consumed by the next showStatus
     * call, which then re-shows the stored message instead of the one passed in.
     */
    var isRestoringState: Boolean = false
    var isPendingSelection = false
    val handler = Handler()

    /**
     * A new single-thread executor is made on each creation; after shutdownNow in showMessage or
     * releaseResources nothing here creates another one.
     */
    var executor: ExecutorService? = null
    /**
     * Guards registerReceiver and unregisterReceiver so the state receiver is registered and
     * removed at most once per instance.
     */
    var isStateReceiverRegistered = false
    /**
     * releaseResources unregisters discoveryReceiver only while this is true; the
     * discovery-finished broadcast sets it back to false.
     */
    var isDiscovering = false

    /**
     * Dismissed when discovery finishes and in releaseResources; it is null when the
     * discovery-start broadcast arrived while the activity was finishing.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Refreshed by every read of currentEobrName, including to null, and used by
     * updateDefaultSelection as the second choice for the switch label.
     */
    var cachedEobrName: String? = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Made before anything else so that showMessage and releaseResources have an executor to
        // shut down.
        executor = Executors.newSingleThreadExecutor()

        viewModel = ViewModelProvider(this).get(MessageThreadViewModel::class.java)

        // Inflated with no parent; each required child is looked up next, and a missing one throws
        // a NullPointerException naming its resource.
        val layout = layoutInflater.inflate(R.layout.devicediscovery, null, false)
        val id_alertMessageLayout = R.id.alertMessageLayout
        (ViewUtils.findChildViewById<ConstraintLayout>(id_alertMessageLayout, layout) as ConstraintLayout?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_alertMessageLayout.let { layout!!.resources.getResourceName(it) }))
        val id_btnConnect = R.id.btnConnect
        val btnConnect = (ViewUtils.findChildViewById<Button>(id_btnConnect, layout) as Button?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_btnConnect.let { layout!!.resources.getResourceName(it) }))
        val id_btnConnectUsb = R.id.btnConnectUsb
        val btnConnectUsb = (ViewUtils.findChildViewById<Button>(id_btnConnectUsb, layout) as Button?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_btnConnectUsb.let { layout!!.resources.getResourceName(it) }))
        val id_btnContinue = R.id.btnContinue
        val btnContinue = (ViewUtils.findChildViewById<Button>(id_btnContinue, layout) as Button?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_btnContinue.let { layout!!.resources.getResourceName(it) }))
        val id_btnDiscover = R.id.btnDiscover
        val btnDiscover = (ViewUtils.findChildViewById<Button>(id_btnDiscover, layout) as Button?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_btnDiscover.let { layout!!.resources.getResourceName(it) }))
        val id_btnGuideline = R.id.btnGuideline
        (ViewUtils.findChildViewById<Guideline>(id_btnGuideline, layout) as Guideline?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_btnGuideline.let { layout!!.resources.getResourceName(it) }))
        val id_chkDefault = R.id.chkDefault
        val chkDefault = (ViewUtils.findChildViewById<Switch>(id_chkDefault, layout) as Switch?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_chkDefault.let { layout!!.resources.getResourceName(it) }))
        val id_discoveryButtonsBottomRow = R.id.discoveryButtonsBottomRow
        ViewUtils.findChildViewById<View>(id_discoveryButtonsBottomRow, layout)
        val id_discoveryButtonsRow = R.id.discoveryButtonsRow
        ViewUtils.findChildViewById<View>(id_discoveryButtonsRow, layout)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_discoveryButtonsRow.let { layout!!.resources.getResourceName(it) }))
        val id_lblDiscoveryTips = R.id.lblDiscoveryTips
        val lblDiscoveryTips = (ViewUtils.findChildViewById<TextView>(id_lblDiscoveryTips, layout) as TextView?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_lblDiscoveryTips.let { layout!!.resources.getResourceName(it) }))
        val id_lblError = R.id.lblError
        val lblError = (ViewUtils.findChildViewById<TextView>(id_lblError, layout) as TextView?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_lblError.let { layout!!.resources.getResourceName(it) }))
        val id_lblInfo = R.id.lblInfo
        val lblInfo = (ViewUtils.findChildViewById<TextView>(id_lblInfo, layout) as TextView?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_lblInfo.let { layout!!.resources.getResourceName(it) }))
        val id_lblTitle = R.id.lblTitle
        (ViewUtils.findChildViewById<TextView>(id_lblTitle, layout) as TextView?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_lblTitle.let { layout!!.resources.getResourceName(it) }))
        val id_lblWarning = R.id.lblWarning
        val lblWarning = (ViewUtils.findChildViewById<TextView>(id_lblWarning, layout) as TextView?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_lblWarning.let { layout!!.resources.getResourceName(it) }))
        val id_lvDeviceList = R.id.lvDeviceList
        val lvDeviceList = (ViewUtils.findChildViewById<ListView>(id_lvDeviceList, layout) as ListView?)
            ?: throw NullPointerException("Missing required view with ID: "
                + (id_lvDeviceList.let { layout!!.resources.getResourceName(it) }))
        // The constructor receives the root first and then the views in the order they were looked
        // up; all later code reaches them only through the binding's own field names.
        viewBinding = SettingsViews(layout as ConstraintLayout, btnConnect, btnConnectUsb, btnContinue, btnDiscover, chkDefault, lblDiscoveryTips, lblError, lblInfo, lblWarning, lvDeviceList)
        setContentView(layout)
        // The same activity is passed to every listener, with 0 or 1 as the second argument.
        viewBinding.fourthButton.setOnClickListener(ViewClickListener(this, 0))
        viewBinding.primaryButton.setOnClickListener(MultiActionClickListener2(this, 0))
        viewBinding.tertiaryButton.setOnClickListener(ClickDispatcher2(this, 0))
        viewBinding.secondaryButton.setOnClickListener(MultiActionViewClickListener(this, 1))
        viewBinding.toggle.setOnClickListener(ViewClickHandler4(this, 0))
        defaultEldLabel = getString(R.string.lbldefaulteld)
        try {
            controllerMethods = this
        } catch (e: ClassCastException) {
            throw ClassCastException(this.toString() + " must implement DeviceDiscoveryControllerMethods")
        }
        defaultEldLabel = getString(R.string.lbldefaulteld)
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Runs once per view model: hasUnread is set to true at the end of this block, so a
        // rotation skips re-reading preferences and the automatic connect.
        if (!viewModel.hasUnread) {
            // Only the presence of each extra counts; its value is never read.
            viewModel.isSelected = intent.hasExtra(resources.getString(R.string.extra_isloginprocess))
            viewModel.isArchived = intent.hasExtra(resources.getString(R.string.extra_isRedirectFromTetheredDiscovery))
            val settingsManager = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE)
            // Missing keys read as empty strings, and a saved default is used only when both
            // address and name are non-empty.
            val mac = settingsManager.getString(getString(R.string.macaddress), "")
            val eldName = settingsManager.getString(getString(R.string.defaulteobr), "")
            // A missing type code reads as 1. updateDefaultSelection writes 2 for IXLANOR and 1
            // otherwise, and clearSavedDefault writes 0.
            val typeCode = settingsManager.getInt(getString(R.string.defaulteobrbluetoothtype), 1)
            if (mac!!.isNotEmpty() && eldName!!.isNotEmpty()) {
                // A malformed saved address wipes all three saved values and the owner through
                // clearSavedDefault instead of building a device from it.
                if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                    clearSavedDefault()
                } else {
                    viewModel.owner = DeviceSettings.forDeviceType(typeCode, eldName, mac)
                }
            }
            // When the saved default has the same address as the connected device but another
            // name, only the stored name is replaced. For example, a saved "ELD-1" whose reader
            // now reports "ELD-2" at that address is stored as "ELD-2"; an empty reported name
            // leaves it as it is.
            val currentName = controllerMethods.currentEobrName
            if (viewModel.owner != null) {
                val currentAddress = controllerMethods.currentEobrAddress
                if (currentAddress != null && currentName != null
                    && viewModel.owner!!.address.compareTo(currentAddress) == 0
                    && viewModel.owner!!.name.compareTo(currentName) != 0
                    && currentName.length >= 1
                ) {
                    val settingsEditor = settingsManager.edit()
                    settingsEditor.putString(getString(R.string.defaulteobr), currentName)
                    settingsEditor.commit()
                }
            }
            discoveryState
            EobrReader.getInstance()
            // Auto-connect happens only while the reader is not connectable. A tethered USB device
            // takes priority and gets a prompt; otherwise, with Bluetooth on, connectDefaultDevice
            // runs, and it does nothing when no default was loaded.
            if (!EobrReader.isConnectable) {
                if (USBTetheredService.hasTetheredDevice()) {
                    showConfirmDialog(this, 0, getString(R.string.tethered_device_connected_bt_discovery_prompt), TetheredDevicePromptListener(this))
                } else if (isBluetoothEnabled) {
                    connectDefaultDevice()
                }
            }
            viewModel.hasUnread = true
        }

        // Register the state receiver only once
        if (!isStateReceiverRegistered) {
            // Both bond changes and adapter on/off changes go to stateReceiver; releaseResources
            // removes it.
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED")
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
            registerReceiver(stateReceiver, intentFilter)
            isStateReceiverRegistered = true
        }

        // Runs on every creation, so views are rebuilt from the view-model state even when the
        // start-up block above was skipped.
        setupViews(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // During the login process, marked by viewModel.isSelected, no options menu items are
        // added, though the menu is still reported as shown.
        if (!viewModel.isSelected) {
            populateOptionsMenu(menu)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog, unregisters the receivers and stops the executor after the
        // platform teardown.
        releaseResources()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Bluetooth is on (request code 1, from Discover or a list refresh): the scan for ELDs not
        // yet paired runs on the driver's yes
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showConfirmDialog(this, R.string.alertdiscoverneweldhardwaretitle,
                getString(R.string.alertdiscoverneweldhardwaremessage), BluetoothScanDialogListener(this))
        }
    }

    override fun onDialogResult(requestCode: Int) {
        // Only request code 0 counts; it is handled as a successful finish and moves on to the
        // next screen.
        if (requestCode == 0) {
            onDiscoveryDone(true)
        }
    }

    override fun showMessage(message: String?) {
        // The warning shown by showNoDevicesFound is replaced by this error because showStatus
        // runs second; updateDeviceList then reloads the paired devices and can show the list
        // again over this state.
        showNoDevicesFound()
        showStatus(message, MessageSeverity.ERROR)
        viewBinding.titleText.visibility = View.VISIBLE
        // Ensure executor stops working on errors
        executor?.shutdownNow()
        updateDeviceList(false)
    }

    fun onDiscoveryDone(success: Boolean) {
        // Nothing happens on false. On true, the login flow goes to SelectDutyStatus and any other
        // case to RodsEntry, and both clear the activities above the target.
        if (success) {
            if (viewModel.isSelected) {
                launchActivity(SelectDutyStatus::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else {
                launchActivity(RodsEntry::class.java, Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // During the login process the back key is consumed, so the driver cannot leave this
        // screen without finishing; other keys pass on.
        return if (viewModel.isSelected && keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The shared handler sees every item first; item id 0 also finishes the screen as a
        // success, and the method always reports the item as handled.
        handleMenuItemSelected(item, getController())
        if (item.itemId == 0) {
            onDiscoveryDone(true)
        }
        super.onOptionsItemSelected(item)
        return true
    }

    override fun showError(source: ProcessingException?, message: String?) {
        // The exception goes to the shared handler before the message is shown as an error.
        handleException(source)
        showStatus(message, MessageSeverity.ERROR)
    }

    fun setupViews(savedInstanceState: Bundle?) {
        initializeControls()
        // A non-null bundle means re-creation, so the first showStatus call after this re-shows
        // the saved message and severity.
        isRestoringState = savedInstanceState != null
        // The button reads cancel only when the screen is both part of login and reached from
        // tethered discovery; otherwise it reads done.
        if (viewModel.isSelected && viewModel.isArchived) {
            viewBinding.tertiaryButton.text = getString(R.string.btncancel)
        } else {
            viewBinding.tertiaryButton.text = getString(R.string.done)
        }
        if (viewModel.owner != null) {
            viewBinding.toggle.isChecked = true
            setDefaultLabel(viewModel.owner!!.name)
        } else {
            viewBinding.toggle.text = defaultEldLabel
        }
        // With Bluetooth off, the disabled state is shown first; updateDeviceList then asks the
        // system to enable it.
        if (!isBluetoothEnabled) {
            showBluetoothDisabled()
        }
        updateDeviceList(false)
    }

    /**
     * Updates the default ELD switch label and stores or clears the saved default device
     */
    fun updateDefaultSelection() {
        // The label comes from the selected device first, then the cached reader name, then a
        // fresh read of the reader name; with none of these, the text is left as it was.
        val isDefaultChecked = viewBinding.toggle.isChecked
        if (!isDefaultChecked) {
            viewBinding.toggle.text = defaultEldLabel
        } else {
            when {
                viewModel.sender != null -> setDefaultLabel(viewModel.sender!!.name)
                !cachedEobrName.isNullOrEmpty() -> setDefaultLabel(cachedEobrName)
                currentEobrName != null -> setDefaultLabel(currentEobrName)
            }
        }
        if (!isDefaultChecked) {
            clearSavedDefault()
        } else {
            val settingsManager = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE)
            val settingsEditor = settingsManager.edit()
            // With no device selected, the default is built from the connected reader's name and
            // address, which may be null, and its model falls back to JJK_BLUETOOTH when the
            // reader has no config.
            if (viewModel.sender == null) {
                val name = currentEobrName
                val address = currentEobrAddress
                discoveryState
                var deviceType = DeviceModel.JJK_BLUETOOTH
                EobrReader.getInstance()
                if (EobrReader.getInstance().deviceConfig != null) {
                    EobrReader.getInstance()
                    deviceType = EobrReader.getInstance().deviceConfig!!.model
                }
                viewModel.owner = DeviceSettings.create(name, address, deviceType)
            } else {
                viewModel.owner = viewModel.sender
            }
            settingsEditor.putString(getString(R.string.defaulteobr), viewModel.owner!!.name)
            settingsEditor.putString(getString(R.string.macaddress), viewModel.owner!!.address)
            // Written as 2 for an IXLANOR model and 1 for anything else, matching the type code
            // that onCreate reads back.
            settingsEditor.putInt(getString(R.string.defaulteobrbluetoothtype),
                (if (viewModel.owner!!.model == DeviceModel.IXLANOR) 2 else 1))
            settingsEditor.commit()
        }
    }

    /**
     * Get cached ELD name from EobrReader
     * IMPORTANT: Can return null, so callers needs to be null-aware
     * @return
     */
    val currentEobrName: String?
        get() {
            // Each read also overwrites cachedEobrName, so a read while nothing is configured
            // clears the cache.
            discoveryState
            val reader = EobrReader.getInstance()
            val name = if (reader != null) reader.deviceConfig?.name else null
            cachedEobrName = name
            return name
        }

    /**
     * Get cached ELD address from EobrReader
     */
    val currentEobrAddress: String?
        get() {
            // Returns null when the reader has no device config, the same case in which
            // currentEobrName returns null.
            discoveryState
            EobrReader.getInstance()
            var address: String? = null
            if (EobrReader.getInstance().deviceConfig != null) {
                EobrReader.getInstance()
                address = EobrReader.getInstance().deviceConfig!!.address
            }
            return address
        }

    fun addDevice(device: DeviceSettings?) {
        // Requires a non-null list, which the discovery receiver creates before its first add. On
        // IXLANOR trips the whole list is filtered again after each add, and forceRefresh true
        // keeps these scan results instead of reloading the paired devices.
        viewModel.threads!!.add(device)
        if (SessionState.getInstance().getTripCache().ixlanorEld) {
            viewModel.threads = DeviceUnitFilter.filterDevices(viewModel.threads)
        }
        updateDeviceList(true)
    }

    fun clearSavedDefault() {
        // SharedPreferences treats putString with null as removing the key, so onCreate later
        // reads empty strings and loads no default; the type code is written as 0.
        val settingsEditor = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE).edit()
        viewModel.owner = null
        settingsEditor.putString(getString(R.string.defaulteobr), null)
        settingsEditor.putString(getString(R.string.macaddress), null)
        settingsEditor.putInt(getString(R.string.defaulteobrbluetoothtype), 0)
        settingsEditor.commit()
    }

    fun updateDeviceList(forceRefresh: Boolean) {
        // With forceRefresh false the list is rebuilt from the paired devices, and with true the
        // current list, which may hold scan results, is kept. An empty list wipes the saved
        // default, and with Bluetooth off the system is asked to enable it under request code 1,
        // which onActivityResult handles.
        if (isBluetoothEnabled) {
            if (!forceRefresh) {
                viewModel.threads = filterSupportedDevices(ArrayList<BluetoothDevice>(bluetoothAdapter!!.bondedDevices))
            }
            if (!viewModel.threads.isNullOrEmpty()) {
                controllerMethods.discoveryState
                EobrReader.getInstance()
                // While connected, the list is locked and the primary button releases the device;
                // when not connected, the list is enabled and the button connects.
                if (EobrReader.isConnectable) {
                    viewBinding.itemList.isEnabled = false
                    showStatus(String.format(getString(R.string.msgconnectedto), currentEobrName), MessageSeverity.INFO)
                    viewBinding.primaryButton.text = getString(R.string.btnrelease)
                    viewBinding.toggle.visibility = View.VISIBLE
                    viewBinding.tertiaryButton.visibility = View.VISIBLE
                    viewBinding.primaryButton.visibility = View.VISIBLE
                    viewBinding.fourthButton.visibility = View.GONE
                    viewBinding.secondaryButton.visibility = View.GONE
                } else {
                    viewBinding.itemList.isEnabled = true
                    showStatus(getString(R.string.select_one_to_connect), MessageSeverity.INFO)
                    viewBinding.primaryButton.text = getString(R.string.btnconnect)
                    viewBinding.tertiaryButton.visibility = View.VISIBLE
                    viewBinding.fourthButton.visibility = View.VISIBLE
                    viewBinding.secondaryButton.visibility = View.VISIBLE
                    viewBinding.primaryButton.visibility = View.VISIBLE
                    viewBinding.itemList.visibility = View.VISIBLE
                    viewBinding.toggle.visibility = View.VISIBLE
                    viewBinding.titleText.visibility = View.VISIBLE
                }
                // A new adapter is built on each call, then the selection is applied, and the
                // deferred runnable runs 300 ms later; the click listener is attached only the
                // first time.
                deviceListAdapter = DeviceListAdapter(this, viewModel.threads)
                viewBinding.itemList.adapter = deviceListAdapter
                selectCurrentDevice()
                viewBinding.itemList.postDelayed(DeferredUiRunnable(this, 0), 300)
                if (viewBinding.itemList.onItemClickListener == null) {
                    viewBinding.itemList.onItemClickListener = DeviceListItemClickListener(this)
                }
            } else {
                // A default that is no longer among the listed devices is forgotten here as well
                // as hidden.
                clearSavedDefault()
                showNoDevicesFound()
            }
        } else {
            // This request runs only while Bluetooth is not enabled.
            val requestIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(requestIntent, 1)
        }
    }

    fun filterSupportedDevices(devices: ArrayList<BluetoothDevice>): ArrayList<DeviceSettings> {
        // A DeviceSettings is built for every paired device, but only those passing
        // isSupportedDevice are kept; on IXLANOR trips DeviceUnitFilter then filters the result
        // again.
        val results = ArrayList<DeviceSettings>()
        for (device in devices) {
            val createdDevice = DeviceSettings.forDeviceType(device.type, device.name, device.address)
            if (isSupportedDevice(device)) {
                results.add(createdDevice)
            }
        }
        if (SessionState.getInstance().getTripCache().ixlanorEld) {
            return DeviceUnitFilter.filterDevices(results)
        }
        return results
    }

    /**
     * Checks whether the device is a supported ELD
     * @param device
     * @return
     */
    @SuppressLint("MissingPermission")
    fun isSupportedDevice(device: BluetoothDevice): Boolean {
        // Checks run in order. From API 31, without BLUETOOTH_SCAN nothing is supported. A classic
        // device must have the wrist-watch class. An LE device is accepted only on IXLANOR trips
        // and only if its name starts with "ELD", so on other trips "ELD-7" is rejected. Dual-mode
        // and unknown types are always rejected.
        if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        if (device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return device.bluetoothClass != null && device.bluetoothClass.deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH
        }
        if (SessionState.getInstance().getTripCache().ixlanorEld && device.type == BluetoothDevice.DEVICE_TYPE_LE && device.name != null && device.name.startsWith("ELD")) {
            return true
        }
        return false
    }

    fun connectDefaultDevice() {
        // Does nothing without a saved default; the progress dialog is shown before the task
        // starts, and the result comes back through DeviceDiscoveryCallback.
        if (viewModel.owner != null) {
            showProgressDialog()
            BluetoothConnectTask(DeviceDiscoveryCallback(this), viewModel.owner).execute()
        }
    }

    fun connectSelectedDevice() {
        // Connects the selected device rather than the saved default, without showing the progress
        // dialog first.
        if (viewModel.sender != null) {
            BluetoothConnectTask(DeviceDiscoveryCallback(this), viewModel.sender).execute()
        }
    }

    fun setDefaultLabel(eldName: String?) {
        // The name follows the base label after one space, so a label "Default ELD" with name
        // "ELD-1" reads "Default ELD ELD-1".
        val text = defaultEldLabel + " " + eldName
        viewBinding.toggle.text = text
    }

    /**
     * Selects the currently connected device in the list
     */
    fun selectCurrentDevice() {
        discoveryState
        EobrReader.getInstance()
        // Case 1: ELD is connected
        if (EobrReader.isConnectable) {
            // Cases 1 and 2 need a non-null list; when no address matches, sender and position
            // keep their earlier values.
            var idx = 0
            while (idx < viewModel.threads!!.size) {
                val device = viewModel.threads!![idx]!!
                if (device.address == currentEobrAddress) {
                    viewModel.sender = device
                    viewModel.position = idx
                    break
                }
                ++idx
            }
            // Case 2: ELD is not connected but we have a saved default device
        } else if (viewModel.owner != null) {
            var idx = 0
            while (idx < viewModel.threads!!.size) {
                val device = viewModel.threads!![idx]!!
                if (device.address == viewModel.owner!!.address) {
                    viewModel.sender = device
                    viewModel.position = idx
                    break
                }
                ++idx
            }
            // Case 3: No ELD connected and no default device
        } else {
            var idx = 0
            val threads = viewModel.threads
            if (!threads.isNullOrEmpty()) {
                // For example, with a remembered index of 2, a list of three devices selects index
                // 2, while a list of two selects index 0.
                if (viewModel.messageCount != null && viewModel.messageCount!! < threads.size) {
                    // Without a remembered index still inside the list, case 3 picks the first device.
                    idx = viewModel.messageCount!!
                }
                viewModel.sender = viewModel.threads!![idx]
            } else {
                viewModel.sender = null
            }
            viewModel.position = idx
        }
        // The chosen position is remembered so that case 3 can restore it on the next call.
        viewModel.messageCount = viewModel.position
    }

    fun releaseResources() {
        // Each step checks its own flag or null, so a second call neither dismisses nor
        // unregisters again.
        if (this.progressDialog != null && this.progressDialog!!.isShowing) {
            this.progressDialog!!.dismiss()
        }

        // Unregister using the local tracking boolean
        if (isStateReceiverRegistered) {
            unregisterReceiver(this.stateReceiver)
            isStateReceiverRegistered = false
        }

        if (isDiscovering) {
            unregisterReceiver(discoveryReceiver)
            isDiscovering = false
        }

        // Ensure executor stops working if the activity destroys mid-connection
        executor?.shutdownNow()
    }

    /**
     * Show status message in the status textviews
     *
     * @param message
     * @param severity
     */
    fun showStatus(message: String?, severity: MessageSeverity?) {
        var targetSeverity = severity
        // While restoring, the passed message and severity are ignored and the stored pair is
        // shown once; otherwise the pair is stored first. For example, after rotation, a call with
        // an INFO prompt shows the saved ERROR text instead.
        if (isRestoringState) {
            targetSeverity = viewModel.messageSource
            isRestoringState = false
        } else {
            viewModel.groupId = message
            viewModel.messageSource = severity
        }

        // Exactly one of the three text views is shown for a known severity; a null severity
        // leaves the views as they were.
        when (targetSeverity) {
            MessageSeverity.INFO -> {
                viewBinding.messageText.visibility = View.VISIBLE
                viewBinding.footerText.visibility = View.GONE
                viewBinding.statusText.visibility = View.GONE
                viewBinding.messageText.text = viewModel.groupId
            }
            MessageSeverity.WARNING -> {
                viewBinding.footerText.visibility = View.VISIBLE
                viewBinding.messageText.visibility = View.GONE
                viewBinding.statusText.visibility = View.GONE
                viewBinding.footerText.text = viewModel.groupId
            }
            MessageSeverity.ERROR -> {
                viewBinding.statusText.visibility = View.VISIBLE
                viewBinding.messageText.visibility = View.GONE
                viewBinding.footerText.visibility = View.GONE
                viewBinding.statusText.text = viewModel.groupId
            }
            else -> {}
        }
    }

    fun showBluetoothDisabled() {
        // The list, connect, secondary and switch views are hidden, and the fourth button is
        // relabelled to enable Bluetooth.
        showStatus(getString(R.string.bt_not_enabled), MessageSeverity.ERROR)
        viewBinding.fourthButton.text = getString(R.string.enable_bt)
        viewBinding.tertiaryButton.visibility = View.VISIBLE
        viewBinding.itemList.visibility = View.INVISIBLE
        viewBinding.primaryButton.visibility = View.GONE
        viewBinding.secondaryButton.visibility = View.GONE
        viewBinding.toggle.visibility = View.GONE
    }

    fun showNoDevicesFound() {
        // Shown as a warning; the list and switch are hidden and the connect text is kept ready
        // for when devices appear.
        showStatus(getString(R.string.msg_nodevicesfound), MessageSeverity.WARNING)
        viewBinding.primaryButton.text = getString(R.string.btnconnect)
        viewBinding.tertiaryButton.visibility = View.VISIBLE
        viewBinding.fourthButton.visibility = View.VISIBLE
        viewBinding.titleText.visibility = View.VISIBLE
        viewBinding.itemList.visibility = View.INVISIBLE
        viewBinding.primaryButton.visibility = View.GONE
        viewBinding.secondaryButton.visibility = View.GONE
        viewBinding.toggle.visibility = View.GONE
    }

    override fun getActivity(): BaseActivity {
        return this
    }

    // Receiver for state changes during discovery
    val discoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    if (progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                    }
                    isDiscovering = false
                }
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    val title = getString(R.string.lbldiscovering)
                    // No dialog is created for a finishing activity, and the field is then set to
                    // null so later dismiss checks skip it.
                    progressDialog = if (isFinishing) null else ProgressDialog.show(this@DeviceDiscovery, "", title)
                }
                BluetoothDevice.ACTION_FOUND -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (device != null) {
                        // Only supported devices are kept, and the list is created on the first
                        // one found so that addDevice can append to it.
                        if (isSupportedDevice(device)) {
                            if (viewModel.threads == null) {
                                viewModel.threads = ArrayList()
                            }
                            viewModel.recipient = DeviceSettings.forDeviceType(device.type, device.name, device.address)
                            if (!viewModel.threads!!.isEmpty()) {
                                val currentDevice = viewModel.recipient
                                // The flag is set to true when an entry with the same non-null
                                // address is already listed, and the device is added only while it
                                // stays false.
                                var isNew = false
                                for (existingDevice in viewModel.threads!!) {
                                    if (existingDevice!!.address == currentDevice!!.address && currentDevice.address != null) {
                                        isNew = true
                                        break
                                    }
                                }
                                if (!isNew) {
                                    addDevice(viewModel.recipient)
                                }
                            } else {
                                addDevice(viewModel.recipient)
                            }
                        }
                    }
                }
            }
        }
    }

    val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.action == null) return

            when (intent.action) {
                // Adapter off switches to the disabled view. Adapter on restores the buttons,
                // shows the switch only when a list exists, reloads the paired devices and tries
                // the saved default.
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    if (intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
                        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        if (state == BluetoothAdapter.STATE_OFF) {
                            showBluetoothDisabled()
                        }
                        if (state == BluetoothAdapter.STATE_ON) {
                            viewBinding.itemList.isEnabled = true
                            viewBinding.fourthButton.text = getString(R.string.btndiscover)
                            viewBinding.primaryButton.text = getString(R.string.btnconnect)
                            viewBinding.secondaryButton.visibility = View.VISIBLE
                            viewBinding.tertiaryButton.visibility = View.VISIBLE
                            viewBinding.itemList.visibility = View.VISIBLE
                            viewBinding.primaryButton.visibility = View.VISIBLE
                            if (viewModel.threads != null && viewModel.threads!!.size > 0) {
                                viewBinding.toggle.visibility = View.VISIBLE
                            } else {
                                viewBinding.toggle.visibility = View.GONE
                            }
                            showStatus(getString(R.string.select_one_to_connect), MessageSeverity.INFO)
                            updateDeviceList(false)
                            connectDefaultDevice()
                        }
                    }
                }

                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    // BluetoothDevice.ERROR stands in when an extra is missing, and then neither
                    // transition below can match.
                    val bonded = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                    val previousBond = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)

                    val bondedDevices = ArrayList<BluetoothDevice>(bluetoothAdapter!!.bondedDevices)
                    val updatedList = filterSupportedDevices(bondedDevices)

                    if (viewModel.threads != null) {
                        // Refresh when no supported device is paired, or the pairing changed the list size
                        if (updatedList.isEmpty() || (((bonded == BluetoothDevice.BOND_BONDED && previousBond == BluetoothDevice.BOND_BONDING) || (bonded == BluetoothDevice.BOND_NONE && previousBond == BluetoothDevice.BOND_BONDED))
                                    && viewModel.threads!!.size != updatedList.size)) {
                            viewModel.threads = filterSupportedDevices(ArrayList<BluetoothDevice>(bluetoothAdapter!!.bondedDevices))
                            // The selection is chosen against the new list, then updateDeviceList
                            // reloads it again and selects once more.
                            selectCurrentDevice()
                            updateDeviceList(false)
                        }
                    }
                }
            }
        }
    }

    val isBluetoothEnabled: Boolean
        get() = bluetoothAdapter != null && bluetoothAdapter!!.isEnabled

    companion object {
        const val NO_FLAGS = 0
    }

    /** True when a default ELD is saved (discovering new hardware then asks first). */
    fun isEldConfigured(): Boolean = viewModel.owner != null
}
