/*
 * Drives the fuel purchase screens end to end under Robolectric against a server started once for
 * the class, with a fresh login before each test. `purchaseTypeScreen` fills the amount and place
 * screen and hands back the type and time screen, which the tests then take on to the receipt or
 * straight back to the list. The tests check three things: the listed place, the message for an
 * amount that is not a number, and that times shown and stored are in the driver's home terminal
 * zone.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import com.milafen.kmb.fragments.EditFuelPurchaseListFrag;
import com.milafen.kmb.fragments.FuelPurchaseTypeFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import app.data.dao.FuelPurchaseDatabase;
import app.state.SessionState;

/** Records a fuel purchase: the list, amount and place, type and time, the receipt, back to the list. */
@RunWith(RobolectricTestRunner.class)
public class FuelPurchaseFlowTest {

    /**
     * The server runs across all tests of the class and is stopped after the last one, so tests
     * here share its data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /**
     * Each test starts logged in, so `CrewSession.open` lands on screens that need a user.
     */
    @Before
    public void loggedIn() throws Exception {
        CrewSession.loggedIn();
    }

    /** From the list's Add, amount and place entered: the type and time screen. */
    private static FuelPurchaseType purchaseTypeScreen() throws InterruptedException {
        EditFuelPurchaseList list = CrewSession.open(EditFuelPurchaseList.class);
        // The list's first action item opens a new purchase.
        list.onActionItemSelected(0);

        FuelPurchaseEdit edit = CrewSession.next(FuelPurchaseEdit.class);
        edit.contentFragment.getAmountField().setText("120.5");
        // The state code is typed in lower case; the listed place shows it upper-cased.
        edit.contentFragment.getStateCodeField().setText("il");
        edit.contentFragment.getCityField().setText("Peoria");
        edit.contentFragment.getTractorNumberField().setText("101");
        // OK with a valid amount moves on to the type and time screen rather than raising a
        // message.
        edit.findViewById(R.id.btnOK).performClick();
        return CrewSession.next(FuelPurchaseType.class);
    }

    @Test
    public void recordedPurchaseIsListed() throws Exception {
        FuelPurchaseType type = purchaseTypeScreen();
        // The defaults on the type screen lead on to the receipt screen.
        type.findViewById(R.id.btnOK).performClick();

        FuelPurchaseReceipt receipt = CrewSession.next(FuelPurchaseReceipt.class);
        receipt.contentFragment.getPriceField().setText("410.75");
        receipt.contentFragment.getVendorField().setText("Depot Fuel");
        receipt.contentFragment.getInvoiceNumberField().setText("INV-77");
        receipt.findViewById(R.id.btnOK).performClick();

        EditFuelPurchaseList back = CrewSession.next(EditFuelPurchaseList.class);
        EditFuelPurchaseListFrag frag = (EditFuelPurchaseListFrag) back.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // The row count is one, so only this purchase is in the list.
        assertEquals(1, frag.listLayout.getChildCount());
        TextView place = frag.listLayout.getChildAt(0).findViewById(R.id.lblPurchasePlace);
        // The city and the upper-cased state code are joined by a comma, "Peoria" and "il" giving
        // "Peoria, IL".
        assertEquals("Peoria, IL", place.getText().toString());
    }

    @Test
    public void aLoneDecimalPointAsTheAmountGetsTheAmountMessage() throws Exception {
        EditFuelPurchaseList list = CrewSession.open(EditFuelPurchaseList.class);
        list.onActionItemSelected(0);

        FuelPurchaseEdit edit = CrewSession.next(FuelPurchaseEdit.class);
        // A lone "." passes as typed text but is not a number, so OK raises the amount message
        // instead of moving on.
        edit.contentFragment.getAmountField().setText(".");
        edit.contentFragment.getStateCodeField().setText("il");
        edit.contentFragment.getCityField().setText("Peoria");
        edit.contentFragment.getTractorNumberField().setText("101");
        edit.findViewById(R.id.btnOK).performClick();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.msg_fuelpurchase_amount_nan), shadowOf(message).getMessage().toString());
        // The message is dismissed through its positive button so no open dialog is left behind.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Times of day are the home terminal's, not the phone's (UTC): the time as shown on opening, and a time picked as stored. */
    @Test
    public void timeIsTheHomeTerminals() throws Exception {
        TimeZone home = SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone();
        // A zero offset would make home time and UTC agree, and the test could then not tell them
        // apart.
        assertNotEquals(0, home.getOffset(System.currentTimeMillis()));
        SimpleDateFormat atHome = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        atHome.setTimeZone(home);

        FuelPurchaseTypeFrag type = purchaseTypeScreen().contentFragment;
        String day = type.dateButton.getText().toString();
        // The date and time buttons, read in the home zone, must be within 60000 ms of now.
        assertEquals(DateFormats.now().getTime(), atHome.parse(day + " " + type.timeButton.getText()).getTime(), 60000);

        // Picking 06:30 and confirming sets the time button to the picked time.
        type.timeButton.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type.typeSpinner.setSelection(1); // a kind without a receipt: stored from this screen
        type.getView().findViewById(R.id.btnOK).performClick();
        // Reaching the list means the purchase was stored from the type screen.
        CrewSession.next(EditFuelPurchaseList.class);
        // The stored date is formatted in the home zone and cut to 16 characters, dropping ":ss",
        // so it must read the day shown plus " 06:30".
        assertEquals(day + " 06:30", atHome.format(new FuelPurchaseDatabase().loadAll().get(0).getPurchaseDate()).substring(0, 16));
    }
}
