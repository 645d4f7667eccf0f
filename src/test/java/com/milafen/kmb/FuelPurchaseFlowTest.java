package com.milafen.kmb;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milafen.kmb.fragments.EditFuelPurchaseListFrag;
import com.milafen.kmbui.R;

/** Records a fuel purchase: the list, amount and place, type and time, the receipt, back to the list. */
@RunWith(RobolectricTestRunner.class)
public class FuelPurchaseFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Before
    public void loggedIn() throws Exception {
        CrewSession.loggedIn();
    }

    @Test
    public void recordedPurchaseIsListed() throws Exception {
        EditFuelPurchaseList list = CrewSession.open(EditFuelPurchaseList.class);
        list.onActionItemSelected(0);

        FuelPurchaseEdit edit = CrewSession.next(FuelPurchaseEdit.class);
        edit.contentFragment.getAmountField().setText("120.5");
        edit.contentFragment.getStateCodeField().setText("il");
        edit.contentFragment.getCityField().setText("Peoria");
        edit.contentFragment.getTractorNumberField().setText("101");
        edit.findViewById(R.id.btnOK).performClick();

        FuelPurchaseType type = CrewSession.next(FuelPurchaseType.class);
        type.findViewById(R.id.btnOK).performClick();

        FuelPurchaseReceipt receipt = CrewSession.next(FuelPurchaseReceipt.class);
        receipt.contentFragment.getPriceField().setText("410.75");
        receipt.contentFragment.getVendorField().setText("Depot Fuel");
        receipt.contentFragment.getInvoiceNumberField().setText("INV-77");
        receipt.findViewById(R.id.btnOK).performClick();

        EditFuelPurchaseList back = CrewSession.next(EditFuelPurchaseList.class);
        EditFuelPurchaseListFrag frag = (EditFuelPurchaseListFrag) back.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        assertEquals(1, frag.listLayout.getChildCount());
        TextView place = frag.listLayout.getChildAt(0).findViewById(R.id.lblPurchasePlace);
        assertEquals("Peoria, IL", place.getText().toString());
    }
}
