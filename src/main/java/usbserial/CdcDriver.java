/*
 * Drives a USB CDC-ACM serial device through the Android USB host API, on a device connection the
 * caller has already opened. open picks the device's communication and data interfaces, claims
 * them and records the data interface's bulk endpoints. configure sends the line settings and
 * start raises the modem lines, both as class requests addressed to the communication interface
 * that open found, so open must succeed before either is called. close releases whatever
 * interfaces were found and then closes the connection.
 */
package usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * USB CDC-ACM serial port (a "virtual COM port"), 115200 baud, 8 data bits, no parity, 1 stop
 * bit.
 */
public final class CdcDriver extends UsbSerialPort {
    /**
     * A class request addressed to an interface: the low bits 0x01 select the interface as
     * recipient in the standard USB request type layout.
     */
    private static final int REQUEST_TYPE = UsbConstants.USB_TYPE_CLASS | 0x01;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    /**
     * Each control transfer waits at most five seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    private UsbInterface controlInterface;
    private UsbInterface dataInterface;

    public CdcDriver(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    /**
     * Claims the communication and data interfaces and finds the data interface's bulk endpoints.
     */
    @Override
    public boolean open() {
        if (device == null || connection == null) {
            return false;
        }
        // Only the first interface of each class is kept, because the null checks skip any later
        // match.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                controlInterface = usbInterface;
            } else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && dataInterface == null) {
                dataInterface = usbInterface;
            }
        }
        if (dataInterface == null) {
            return false;
        }
        // The communication interface is optional; without one, requests go to interface index 0
        // (see controlIndex).
        if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
            return false;
        }
        if (!connection.claimInterface(dataInterface, true)) {
            return false;
        }
        // When the data interface has several bulk endpoints in one direction, the last one seen
        // wins.
        for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = dataInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndpoint = endpoint;
                } else {
                    outEndpoint = endpoint;
                }
            }
        }
        // Fails unless both directions were found, since data moves over both endpoints.
        return inEndpoint != null && outEndpoint != null;
    }

    @Override
    public void configure() {
        int baud = 115200;
        // CDC line coding: four bytes of baud rate, low byte first (115200 = 0x1C200 gives 0x00,
        // 0xC2, 0x01, 0x00), then stop bits 0 (one), parity 0 (none) and 8 data bits.
        byte[] lineCoding = {(byte) baud, (byte) (baud >> 8), (byte) (baud >> 16), (byte) (baud >> 24), 0, 0, 8};
        connection.controlTransfer(REQUEST_TYPE, SET_LINE_CODING, 0, controlIndex(), lineCoding, lineCoding.length, TIMEOUT_MS);
    }

    /**
     * Raises DTR and RTS, which a CDC device takes as "host ready".
     */
    @Override
    public void start() {
        // The value 0x03 sets bit 0 (DTR) and bit 1 (RTS) of the control line state.
        connection.controlTransfer(REQUEST_TYPE, SET_CONTROL_LINE_STATE, 0x03, controlIndex(), null, 0, TIMEOUT_MS);
    }

    @Override
    public void close() {
        if (connection == null) {
            return;
        }
        // The interfaces are released while the connection is still open, before it is closed.
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        if (controlInterface != null) {
            connection.releaseInterface(controlInterface);
        }
        connection.close();
    }

    private int controlIndex() {
        return controlInterface != null ? controlInterface.getId() : 0;
    }
}
