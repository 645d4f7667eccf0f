package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import app.eld.EobrReader;

import bluetooth.TetheredEobr;

import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.eld.GenIIEld;
import standin.eld.TetheredEld;

/** The wired (USB-tethered) ELD from the start (issue 33): attached to the tablet, activated on DeviceDiscoveryUSB, read by the ELD service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbEld.class)
public class WiredEldTest extends OtherFleetServer {
    private GenIIEld eld;
    private TetheredEld wired;
    private UsbDevice cable;

    /** The stand-in wired ELD plugged in (the STM32 virtual COM port USBTetheredService looks for). */
    @Before
    public void plugInTheEld() {
        ShadowLog.stream = System.out;
        cable = UsbEld.attach(0x0483, 0x5740, "STMicroelectronics", "STM32 Virtual COM Port", "USB0001");
        eld = new GenIIEld(1234.5f, 7200);
        wired = new TetheredEld(eld);
        wired.start(UsbEld.fromApp(), UsbEld.toApp());
        UsbEld.boundService(USBTetheredService.class);
    }

    @After
    public void unplug() {
        wired.stop();
        EobrReader.instance = null;
        EobrReader.device = null;
    }

    @Test
    public void activatedOnTheUsbScreenTheAppIsOnlineOverUsb() throws Exception {
        assertEquals(SelectDutyStatus.class.getName(), activate().getComponent().getClassName());
        assertTrue(EobrReader.device instanceof TetheredEobr);
        assertEquals(EobrReader.ConnectionState.ONLINE, EobrReader.getInstance().connectionState);
        assertEquals("SIM0001", EobrReader.getInstance().getDeviceSerialNumber());
    }

    /** jlopez logs in; the app asks to use the wired ELD, he says yes, the USB screen activates it; the screen after activation. */
    private Intent activate() throws Exception {
        OtherFleetSession.loggedIn();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CrewSession.next(DeviceDiscoveryUSB.class); // finds the attached ELD and activates it
        return DeviceScreensTest.waitForNextScreen();
    }
}
