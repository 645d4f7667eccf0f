package usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/**
 * A serial port on a USB device: open finds the bulk endpoints, configure sets the line, start
 * raises the modem lines. Data then moves with connection.bulkTransfer on inEndpoint and
 * outEndpoint.
 */
public abstract class UsbSerialPort {
    public final UsbDevice device;
    public final UsbDeviceConnection connection;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;

    protected UsbSerialPort(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    public abstract boolean open();

    public abstract void configure();

    public abstract void start();

    public abstract void close();
}
