package com.milafen.kmbapi.eldCommunication.tethered;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

import app.state.SessionState;

import usbserial.CdcDriver;
import usbserial.UsbSerialPort;

import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Service for communicating with USB Tethered devices (CDC devices).
 */
public class USBTetheredService extends Service {

  public static final int INITIAL_VALUE = 0;
  // flag to show if the service is running or not
  public boolean serviceRunning = false;
  // flag to show if the device is connected or not
  public boolean deviceConnected = false;
  // flag to show if user has granted permission to use the device.
  public boolean permissionGranted = false;
  // intent for broadcasting message about permission not being given.
  public final Intent permissionDeniedIntent = new Intent(
      "com.milafen.kmbapi.USBTethered.USBTetheredService.USB_PERMISSION_NOT_GRANTED").setPackage("com.milafen.kmb");
  // intent for broadcasting message about permission being given.
  public final Intent permissionGrantedIntent = new Intent(
      "com.milafen.kmbapi.USBTethered.USBTetheredService.USB_PERMISSION_GRANTED").setPackage("com.milafen.kmb");
  // instance of this service
  public USBTetheredService serviceInstance;
  // local binder
  public final LocalBinder binder = new LocalBinder();
  // manager
  public UsbManager usbManager;
  // receiver for messages.
  public final UsbEventReceiver usbReceiver = new UsbEventReceiver();
  // connected USB device
  public UsbDevice usbDevice;
  // port for connecting to the connected USB device.
  public UsbSerialPort serialPort;
  // device connection
  public UsbDeviceConnection deviceConnection;

  @Override
  public final IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public final void onCreate() {
    WeakReference<USBTetheredService> weakTetheredService = new WeakReference<USBTetheredService>(this);

    serviceInstance = weakTetheredService.get();
    deviceConnected = false;
    serviceRunning = true;

    IntentFilter filter = new IntentFilter();
    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    filter.addAction("com.milafen.kmbapi.USBTetheredService.ActionUSBPermissionResult");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(usbReceiver, filter);
    }

    usbManager = (UsbManager) SessionState.appContext.getApplicationContext().getSystemService(Context.USB_SERVICE);
  }

  /**
   * Custom class for handling reading of bytes.
   */
  public final class ReadTask implements Callable<byte[]> {

    ReadTask() {
      // empty
    }

    @Override
    public byte[] call() {
      // get connected port
      UsbSerialPort connectedPort = USBTetheredService.this.serialPort;

      final int maxReadLen = 8000;
      byte[] buffer = new byte[maxReadLen];
      int timeout = 2000;
      StringBuilder supplement = new StringBuilder();

      for (int bytesRead = connectedPort.connection.bulkTransfer(connectedPort.inEndpoint, buffer, maxReadLen, timeout); bytesRead > 0; bytesRead = connectedPort.connection.bulkTransfer(connectedPort.inEndpoint, buffer, maxReadLen, timeout)) {
        byte[] trunkBuffer = new byte[bytesRead];
        System.arraycopy(buffer, 0, trunkBuffer, 0, bytesRead);
        try {
          String sData = new String(trunkBuffer, "UTF-8");
          if (!sData.isEmpty()) {
            if (supplement.length() > 0) {
              supplement.append(sData);
              sData = supplement.toString();
            }

            char[] allowedCharArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 0x0D};
            String allowedCharSet = new String(allowedCharArray);
            final char BACKSLASH = '\\';

            int startIndex = sData.indexOf(BACKSLASH);
            int endIndex = sData.indexOf(0x0D, startIndex);

            if (startIndex > -1 && startIndex < sData.length() - 1) {
              char nextChar = sData.charAt(startIndex + 1);
              int nextIdx = allowedCharSet.indexOf(nextChar);
              if (nextIdx == -1) {
                //if next char is not in set of allowed chars, then do not advance startIndex
                startIndex = -1;
              }
            }

            if (startIndex > -1) {
              if (endIndex > -1) {

                // need to get data from string
                // should begin with {'\'} and end with CR, skip the '\' and CR when counting distance
                // between

                // ex: "\030D7F{CR}"
                char[] c_sData = sData.substring(startIndex + 1, endIndex).toCharArray();
                byte[] sWholeStr = new byte[c_sData.length / 2];
                for (int k = 0, i = 0; k < c_sData.length; k++) {
                  if (c_sData[k] != ' ' && c_sData[k] != '\t' && c_sData[k] != '\r' && c_sData[k] != '\n'
                      && c_sData[k] != '\f') // skip whitespace chars.
                  {
                    k++;
                    if ((c_sData[k - 1] == '0' && c_sData[k] == 'x')) // Skip this character because
                    // of 0x
                    {
                      // do nothing
                    } else {
                      sWholeStr[i++] = (byte) ((Character.digit(c_sData[k - 1], 16) << 4) + (Character.digit(c_sData[k], 16)));
                    }
                  }
                }

                return sWholeStr;
              } else if (supplement.length() == 0) {
                supplement.append(sData);
              }

            } else {
              supplement = new StringBuilder();
            }
          }
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        connectedPort = USBTetheredService.this.serialPort;
      }
      Logger.debug("USBTethered", "ReadTask:  Return null");

      byte[] nullBytes = {0x00, 0x00};
      return nullBytes;
    }
  }

  /**
   * Custom class for handling writing of bytes.
   */
  public static final class WriteTask implements Callable {
    // bytes to write
    public final byte[] data;
    // timeout, 0 waits without limit
    public final int timeout;
    // connected port
    public final UsbSerialPort port;

    WriteTask(byte[] data, UsbSerialPort port) {
      this.data = data;
      this.timeout = 0;
      this.port = port;
    }

    @Override
    public Object call() {
      return port == null ? 0 : data == null ? 0 : port.connection.bulkTransfer(port.outEndpoint, data, data.length, timeout);
    }
  }


  /**
   * Custom class for handling connecting to a connected USB device.
   */
  public final class ConnectThread extends Thread {

    @Override
    public void run() {
      UsbDevice device = USBTetheredService.this.usbDevice;
      UsbDeviceConnection connection = USBTetheredService.this.deviceConnection;

      serialPort = new CdcDriver(device, connection);
      if (serialPort.open()) {
        serialPort.configure();
        serialPort.start();

        Intent usbReady = new Intent(
            "com.milafen.kmbapi.USBTethered.USBTetheredService.USB_READY")
            .setPackage("com.milafen.kmb");
        serviceInstance.sendBroadcast(usbReady);
      } else {
        serialPort = null;

        Intent cdcDriverNotWorking = new Intent(
            "com.milafen.kmbapi.USBTethered.USBTetheredService.ACTION_CDC_DRIVER_NOT_WORKING")
            .setPackage("com.milafen.kmb");
        serviceInstance.sendBroadcast(cdcDriverNotWorking);
      }
    }
  }

  /**
   * Local binder.
   */
  public final class LocalBinder extends Binder {
    public USBTetheredService getService() {
      return USBTetheredService.this;
    }
  }

  /**
   * Custom class for handling receiving messages.
   */
  private final class UsbEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action.equals("com.milafen.kmbapi.USBTetheredService.ActionUSBPermissionResult")) {
        synchronized (this) {
          if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            sendBroadcast(permissionGrantedIntent);
            permissionGranted = true;
            Logger.debug("USBTethered", "Permission granted for Tethered USB Connection" + action);
          } else {
            sendBroadcast(permissionDeniedIntent);
            permissionGranted = false;
            Logger.debug("USBTethered", "Permission denied for Tethered USB Connection" + action);
          }
          notifyAll();
        }
      } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
        Logger.info("USBTetheredService", "ACTION_USB_DETACHED");
        deviceConnected = false;
        if (serialPort != null) {
          serialPort.close();
        }
        USBTetheredService.this.onDestroy();
      }
    }
  }

  /**
   * Disconnect the USB device.
   */
  public final void disconnect() {
    Logger.warn("USBTetheredService", "Disconnecting tethered connections.");
    serviceRunning = false;
    sendBroadcast(new Intent(
        "com.milafen.kmbapi.USBTethered.USBTetheredService.SERVICE_DISCONNECTED").setPackage("com.milafen.kmb"));

    if (serialPort != null) {
      deviceConnected = false;
      serialPort.close();
    }
  }

  /**
   * Connect the USB device.
   *
   * @return True if the device is connected and ready.
   */
  public final boolean connectDevice() {
    boolean connected = false;
    boolean permissionWait = false;

    HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
    if (!deviceList.isEmpty()) {
      Iterator<Map.Entry<String, UsbDevice>> deviceIterator = deviceList.entrySet().iterator();
      while (deviceIterator.hasNext()) {
        usbDevice = deviceIterator.next().getValue();
        int deviceVID = usbDevice.getVendorId();
        int devicePID = usbDevice.getProductId();
        String manufacturerName = usbDevice.getManufacturerName() == null ? "" : usbDevice.getManufacturerName().trim();
        String productName = usbDevice.getProductName() == null ? "" : usbDevice.getProductName().trim();
        Logger.info("USBTetheredService", "deviceVID: " + deviceVID + " devicePID: " + devicePID);

        // if the device is the supported STM32 virtual COM port
        if (deviceVID != 0x1d6b && (devicePID != 0x0001 || devicePID != 0x0002 || devicePID != 0x0003)
            && manufacturerName.equals("STMicroelectronics") && productName.equals("STM32 Virtual COM Port")) {
          if (usbManager.hasPermission(usbDevice)) {
            //if we already got permission, then just connect without waiting.

            Logger.warn("USBTetheredService", "Connecting tethered device.");
            deviceConnection = usbManager.openDevice(usbDevice);
            // Device is connected
            deviceConnected = true;
            new ConnectThread().run();
            permissionWait = true;
          } else {
            // user did not give permission earlier so we ask them for permission.
            synchronized (usbReceiver) {
              Logger.debug("USBTethered", "Requesting permission");

              final Intent newIntent = new Intent(
                  "com.milafen.kmbapi.USBTetheredService.ActionUSBPermissionResult").setPackage(getPackageName());

              final PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(this, 0, newIntent, PendingIntent.FLAG_MUTABLE);

              usbManager.requestPermission(usbDevice, usbPermissionIntent);
              try {
                // wait until user reacts to permission request
                usbReceiver.wait();
              } catch (InterruptedException e2) {
                e2.printStackTrace();
              }

              // If user granted us permission then we connect the device
              if (permissionGranted) {

                Logger.debug("USBTethered", String.format("User granted permission"));
                Logger.warn("USBTetheredService", "Connecting tethered device.");
                deviceConnection = usbManager.openDevice(usbDevice);

                // Device is connected
                deviceConnected = true;

                new ConnectThread().run();

                // device connected after the user gave permission
                permissionWait = true;
              } else {
                // permission denied
                permissionWait = false;
              }
            }
          }
          if (permissionWait) {
            // device was connected and is now ready
            connected = true;
          }
          break;
        } else {
          sendBroadcast(new Intent(
              "com.milafen.kmbapi.USBTethered.USBTetheredService.USB_NOT_SUPPORTED").setPackage("com.milafen.kmb"));

          deviceConnection = null;
          usbDevice = null;
        }

      }
    } else {
      sendBroadcast(new Intent("com.milafen.kmbapi.USBTethered.USBTetheredService.NO_USB")
          .setPackage("com.milafen.kmb"));
    }

    return connected;
  }

  /**
   * Read bytes from the connected USB device.
   *
   * @return Byte array.
   */
  public final byte[] readBytes() {
    ExecutorService readExecutor = Executors.newSingleThreadExecutor();
    ReadTask usbReadTask = new ReadTask();
    Future<byte[]> future = readExecutor.submit(usbReadTask);
    readExecutor.shutdown();
    try {
      return future.get();
    } catch (Exception e) {
      e.printStackTrace();
      byte[] zeroBytes = {0x00, 0x00};
      return zeroBytes;
    }
  }

  /**
   * Write the given bytes to the connected USB device.
   *
   * @param dataBytes Bytes to write.
   * @return Result of the bulk transfer, or 0 if nothing was written.
   */
  public final int writeBytes(byte[] dataBytes) {
    ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    WriteTask usbWriteTask = new WriteTask(dataBytes, this.serialPort);
    Future<Integer> future = writeExecutor.submit(usbWriteTask);
    writeExecutor.shutdown();
    try {
      return (future.get());
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    if (intent == null) {
      stopSelf();
    } else {
      // mark the service as running
      serviceRunning = true;
    }

    return START_NOT_STICKY;
  }

  @Override
  public final void onDestroy() {
    Logger.info("USBTetheredService", "onDestroy Tethered service");
    super.onDestroy();

    disconnect();
  }

  /**
   * Check if a supported tethered USB device is attached.
   *
   * @return True if we can talk to a USB device.
   */
  public static boolean hasTetheredDevice() {
    PackageManager packageManager = SessionState.appContext.getPackageManager();
    boolean isSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY);
    // log an error if there is no support for a USB accessory.
    if (!isSupported) {
      ErrorLogger.logError(String.format("USB accessories not supported on this device, unable to interface "
              + "with Tethered USB device. Device info: \nOS Version: %s\nSDK Version: %d\nBrand: %s\nModel: %s\n",
          Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.BRAND,
          Build.MODEL), false);
    }
    // if support for USB accessory, get the usb manager to interact with service.
    if (isSupported) {
      UsbManager usbManager = (UsbManager) SessionState.appContext.getSystemService(Context.USB_SERVICE);
      // get the map list
      HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
      // if the map list isn't empty, then there is actually a device connected.
      if (!deviceList.isEmpty()) {
        Iterator<Map.Entry<String, UsbDevice>> deviceIterator = deviceList.entrySet().iterator();
        int deviceVID;
        int devicePID;
        String manufacturerName;
        String productName;

        while (deviceIterator.hasNext()) {
          UsbDevice usbDevice = deviceIterator.next().getValue();
          deviceVID = usbDevice.getVendorId();
          devicePID = usbDevice.getProductId();
          manufacturerName = usbDevice.getManufacturerName() == null ? "" : usbDevice.getManufacturerName().trim();
          productName = usbDevice.getProductName() == null ? "" : usbDevice.getProductName().trim();

          Logger.info("USBTetheredService", "deviceVID: " + deviceVID + " devicePID: " + devicePID);
          // if the device is the supported STM32 virtual COM port
          if (deviceVID != 0x1d6b && (devicePID != 0x0001 || devicePID != 0x0002 || devicePID != 0x0003)
              && manufacturerName.equals("STMicroelectronics") && productName.equals("STM32 Virtual COM Port")) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
