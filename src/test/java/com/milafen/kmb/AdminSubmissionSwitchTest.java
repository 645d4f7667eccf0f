package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milafen.kmbui.R;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.dao.FuelPurchaseDatabase;
import app.eld.mandate.DataTransferTest;
import app.timesync.DeviceTimeKeeper;

/**
 * The admin screens from the other fleet's main screen: the fuel purchase failure switch holds the
 * next submission's purchases back; the data transfer test runs on request.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminSubmissionSwitchTest extends OtherFleetServer {

    @BeforeClass
    public static void noTransferTestUnderWay() {
        DataTransferTest.inProgress = false; // as at the app's start (an earlier test class's periodic test may have left it set)
    }

    @Test
    public void fuelFailureSwitchHoldsTheSubmissionBackAndTheTransferTestRuns() throws Exception {
        RodsEntry main = OtherFleetSession.mainScreen().get();
        EditFuelPurchaseList list = CrewSession.open(EditFuelPurchaseList.class);
        list.onActionItemSelected(0);
        FuelPurchaseEdit edit = CrewSession.next(FuelPurchaseEdit.class);
        edit.contentFragment.getAmountField().setText("90");
        edit.contentFragment.getStateCodeField().setText("mn");
        edit.contentFragment.getCityField().setText("Duluth");
        edit.contentFragment.getTractorNumberField().setText("A-55");
        edit.findViewById(R.id.btnOK).performClick();
        CrewSession.next(FuelPurchaseType.class).findViewById(R.id.btnOK).performClick();
        FuelPurchaseReceipt receipt = CrewSession.next(FuelPurchaseReceipt.class);
        receipt.contentFragment.getPriceField().setText("250");
        receipt.contentFragment.getVendorField().setText("North Fuel");
        receipt.contentFragment.getInvoiceNumberField().setText("INV-9");
        receipt.findViewById(R.id.btnOK).performClick();
        CrewSession.next(EditFuelPurchaseList.class);

        Admin admin = adminScreen();
        admin.findViewById(R.id.btnAdminLogSubmission).performClick();
        AdminLogSubmission switches = DailyLogFlowTest.next(AdminLogSubmission.class);
        com.milafen.kmb.fragments.AdminLogSubmissionFrag form = (com.milafen.kmb.fragments.AdminLogSubmissionFrag)
                switches.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        form.fuelPurchasesAdminTest.setChecked(true); // fuel purchase submissions fail

        OtherFleetSession.submitLogs(main);
        assertEquals(0, AppStart.server.posted("FuelPurchases").size());
        assertEquals(1, new FuelPurchaseDatabase().loadAll().size()); // kept for a later submission (FuelPurchasesSentTest sends)


        admin.findViewById(R.id.btnAdminSubmit).performClick();
        AdminDataTransferStatus status = DailyLogFlowTest.next(AdminDataTransferStatus.class);
        DeviceScreensTest.idleUntil(() -> status.contentFragment != null);
        // the periodic test the main screen's sync started has gone out; the admin marks it passed: the next is due in a week
        DeviceScreensTest.idleUntil(() -> !AppStart.server.posted("DataTransferStatus").isEmpty());
        status.contentFragment.getView().findViewById(R.id.btnEnableTransfer).performClick();
        int sent = AppStart.server.posted("DataTransferStatus").size();
        status.contentFragment.getView().findViewById(R.id.btnRunTest).performClick(); // the test runs now all the same
        DeviceScreensTest.idleUntil(() -> AppStart.server.posted("DataTransferStatus").size() > sent);
        DataTransferTest test = (DataTransferTest) status.getController();
        try {
            assertEquals(sent + 1, AppStart.server.posted("DataTransferStatus").size());
            assertEquals(DataTransferTest.currentStatus.getId(), AppStart.server.posted("DataTransferStatus").get(sent).get("Id").getAsString());
            assertTrue(DataTransferTest.inProgress); // sent: the result is polled
        } finally {
            if (test.executor != null) test.executor.shutdownNow(); // the poll this test started
            DataTransferTest.inProgress = false;
        }
    }

    /** The admin gate from the main screen's day, with the password of 15 June 2026 (AdminGateTest); the admin screen. */
    static Admin adminScreen() throws Exception {
        DeviceTimeKeeper clock = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
        clock.offsetMillis = System.currentTimeMillis() - new DateTime(2026, 6, 15, 12, 0).getMillis();
        try {
            DailyPassword gate = Robolectric.buildActivity(DailyPassword.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            gate.findContentFragment();
            gate.dailyPasswordFrag.passwordTextView.setText("ALNX1HID");
            gate.dailyPasswordFrag.getView().findViewById(R.id.btnOK).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            clock.offsetMillis = 0;
        }
        Admin admin = DailyLogFlowTest.next(Admin.class);
        DeviceScreensTest.idleUntil(() -> admin.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null);
        return admin;
    }
}
