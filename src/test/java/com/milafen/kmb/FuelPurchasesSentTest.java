/*
 * Checks that two purchases recorded in a row by the other fleet's driver both stay on the list
 * and both reach the server. `record` walks one purchase from the list's Add through amount and
 * place, type and time, and the receipt, then returns the list screen it lands on. The test then
 * submits the logs from the main screen and reads back what the server received.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.milafen.kmb.fragments.EditFuelPurchaseListFrag;
import com.milafen.kmbui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The other fleet's driver records two fuel purchases, one after the other; both are kept and sent. */
@RunWith(RobolectricTestRunner.class)
public class FuelPurchasesSentTest extends OtherFleetServer {

    @Test
    public void twoNewPurchasesAreTwoRowsAndBothReachTheServer() throws Exception {
        // The main screen is kept because submitting the logs starts from it.
        RodsEntry main = OtherFleetSession.mainScreen().get();
        EditFuelPurchaseList list = CrewSession.open(EditFuelPurchaseList.class);
        // Each call ends on a newly started list screen, so the returned one replaces the old
        // reference.
        list = record(list, "120.5", "Duluth", "INV-1");
        list = record(list, "64", "Fargo", "INV-2");
        EditFuelPurchaseListFrag frag = (EditFuelPurchaseListFrag) list.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        assertEquals(2, frag.listLayout.getChildCount());

        // Sending the logs posts the stored purchases to the server.
        OtherFleetSession.submitLogs(main);
        List<String> invoices = new ArrayList<>();
        // Only the invoice number of each posted `FuelPurchases` body is compared.
        for (JsonObject sent : AppStart.server.posted("FuelPurchases")) invoices.add(sent.get("InvoiceNumber").getAsString());
        // Sorting makes the check independent of the order the two were posted in.
        java.util.Collections.sort(invoices);
        assertEquals(java.util.Arrays.asList("INV-1", "INV-2"), invoices);
    }

    /** New purchase from the list: amount and place, type and time, the receipt; the list it returns to. */
    private static EditFuelPurchaseList record(EditFuelPurchaseList list, String amount, String city, String invoice) throws Exception {
        list.onActionItemSelected(0);
        FuelPurchaseEdit edit = CrewSession.next(FuelPurchaseEdit.class);
        edit.contentFragment.getAmountField().setText(amount);
        edit.contentFragment.getStateCodeField().setText("mn");
        edit.contentFragment.getCityField().setText(city);
        edit.contentFragment.getTractorNumberField().setText("A-55");
        edit.findViewById(R.id.btnOK).performClick();
        FuelPurchaseType type = CrewSession.next(FuelPurchaseType.class);
        // OK with the type screen's defaults leads to the receipt screen.
        type.findViewById(R.id.btnOK).performClick();
        FuelPurchaseReceipt receipt = CrewSession.next(FuelPurchaseReceipt.class);
        receipt.contentFragment.getPriceField().setText("300");
        receipt.contentFragment.getVendorField().setText("North Fuel");
        // A distinct invoice number per call lets the server side tell the two purchases apart.
        receipt.contentFragment.getInvoiceNumberField().setText(invoice);
        receipt.findViewById(R.id.btnOK).performClick();
        return CrewSession.next(EditFuelPurchaseList.class);
    }
}
