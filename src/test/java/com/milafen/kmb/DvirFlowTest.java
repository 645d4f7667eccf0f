/*
 * Runs the vehicle inspection flow end to end under Robolectric. Before each test a fresh server
 * starts and CrewSession brings a driver on duty to the main screen; the server stops afterwards.
 * inspectWithOneDefect goes from the inspection list to the unit picker, the create screen and the
 * defect pictures screen. Each screen is built on its own, so results are handed back by hand
 * through receiveResult. It returns whichever certify screen class the list opens, and the tests
 * then act on that screen and check the inspections the server recorded.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.eld.mandate.UnitInspectionSync;

import com.milafen.kmb.fragments.EDVIRInspectionCategoryFrag;
import com.milafen.kmb.fragments.EDVIRInspectionPointsFrag;
import com.milafen.kmb.share.CheckBoxWithErrors;

import com.google.gson.JsonObject;
import com.milafen.kmbui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Vehicle inspection (DVIR): the on-duty driver picks the trailer, inspects every point with one
 * defect, and certifies the inspection once the defect is marked; the stand-in server holds it.
 * Certifying while the defect is unmarked is refused (the certify button stays off).
 */
@RunWith(RobolectricTestRunner.class)
public class DvirFlowTest {

    @Before
    public void onDuty() throws Exception {
        // Unlike the device tests, the server restarts for every test, so each test sees only its
        // own posted inspections.
        AppStart.startServer(); // the inspections a test sends stay out of the next
        CrewSession.onDutyAtMainScreen();
    }

    @After
    public void stopServer() {
        AppStart.stopServer();
    }

    /** List, trailer 501, a pre-trip inspection with the tread-depth defect; back at the list, it opened. */
    private static <T extends Activity> T inspectWithOneDefect(Class<T> certifyScreen) throws Exception {
        EDVIRInspectionListActivity list = CrewSession.open(EDVIRInspectionListActivity.class);
        CrewSession.idle();
        list.listFrag.unitSelectButton.performClick();
        // The picker is started for a result; its intent is taken and that screen is built by
        // hand.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        EDVIRInspectionSelectUnitActivity units = CrewSession.open(EDVIRInspectionSelectUnitActivity.class, pick);
        int trailer = -1;
        // Scans every row; the last one whose text contains 501 is the one clicked.
        for (int i = 0; i < units.listView.getAdapter().getCount(); i++) {
            if (units.listView.getAdapter().getItem(i).toString().contains("501")) trailer = i;
        }
        units.listView.performItemClick(null, trailer, trailer);
        // Gives the picker's result to the list as if the system had delivered it.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(units).getResultIntent());
        CrewSession.idle();

        list.listFrag.addInspectionButton.performClick();
        // The add button shows a dialog listing inspection kinds; row 0 is clicked.
        ListView kinds = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        Intent create = shadowOf(list).getNextStartedActivityForResult().intent;
        EDVIRInspectionCreateActivity inspection = CrewSession.open(EDVIRInspectionCreateActivity.class, create);
        CrewSession.idle();
        // Brakes and Lights pass; in Tires the tread depth gets the defect
        EDVIRInspectionCategoryFrag categories = inspection.categoryFrag;
        // Categories 0 and 1 are checked as passed, then category 2 is opened to show its points.
        for (int i = 0; i < 2; i++) {
            View row = categories.categoryList.getAdapter().getView(i, null, categories.categoryList);
            ((CheckBoxWithErrors) row.findViewById(R.id.chkCategory)).setChecked(true);
        }
        categories.categoryList.getAdapter().getView(2, null, categories.categoryList).findViewById(R.id.layoutCategoryClickable).performClick();
        CrewSession.idle();
        EDVIRInspectionPointsFrag points = inspection.pointsFrag;
        // Point 0 of that category opens the pictures screen, where the defect note is typed.
        points.pointList.getAdapter().getView(0, null, points.pointList).findViewById(R.id.layoutInspectionPointClickable).performClick();
        Intent defect = shadowOf(inspection).getNextStartedActivityForResult().intent;
        EDVIRInspectionPicturesActivity pictures = CrewSession.open(EDVIRInspectionPicturesActivity.class, defect);
        pictures.binding.input.setText("Inner tire worn to the cords");
        pictures.binding.doneButton.performClick();
        // The note only reaches the inspection once the pictures screen's result is passed back.
        shadowOf(inspection).receiveResult(defect, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
        points.nextButton.performClick();
        CrewSession.idle();

        categories = inspection.categoryFrag;
        categories.licensePlateEdit.setText("IL 9902TL");
        categories.locationEdit.setText("Yard, Springfield");
        // Finishing with a plate and location set saves the inspection and closes its screen.
        categories.finishButton.performClick();
        CrewSession.idle();
        assertTrue("the inspection screen stays open", inspection.isFinishing());
        // The list is told the create screen ended with OK and no data.
        shadowOf(list).receiveResult(create, Activity.RESULT_OK, null);
        CrewSession.idle();

        list.listFrag.itemList.performItemClick(null, 0, 0);
        // The test fails if the screen opened next is not of the class asked for.
        return CrewSession.next(certifyScreen);
    }

    @Test
    public void inspectionWithOneDefectIsCertified() throws Exception {
        EDVIRInspectionCertifyActivity certify = inspectWithOneDefect(EDVIRInspectionCertifyActivity.class);
        View row = certify.defectsList.getAdapter().getView(0, null, certify.defectsList);
        ((CheckBoxWithErrors) row.findViewById(R.id.chkDefect)).setChecked(true);
        certify.certifyButton.performClick();
        CrewSession.idle();

        assertTrue(certify.isFinishing());
        List<JsonObject> held = AppStart.server.posted("UnitInspections");
        // Exactly one, since the server was started fresh for this test.
        assertEquals(1, held.size());
        assertEquals("U-501", held.get(0).get("UnitId").getAsString());
        assertTrue("not certified", held.get(0).has("CertifiedByDate"));
        JsonObject defect = held.get(0).getAsJsonObject("Defects").getAsJsonArray("UnitInspectionDefects").get(0).getAsJsonObject();
        assertEquals("D4", defect.get("DVIRDefectId").getAsString());
        assertEquals("Inner tire worn to the cords", defect.get("Notes").getAsString());
        assertEquals(1, defect.get("ResolvedStatus").getAsInt()); // marked: corrected
    }

    @Test
    public void certifyingWithTheDefectUnmarkedIsRefused() throws Exception {
        EDVIRInspectionCertifyActivity certify = inspectWithOneDefect(EDVIRInspectionCertifyActivity.class);
        // None of the one defect has been marked yet.
        assertEquals("0 out of 1 completed", certify.reviewProgressText.getText().toString());
        assertFalse(certify.certifyButton.isEnabled());
        assertFalse(certify.isFinishing());
        // Checks every posted inspection, not just the first.
        for (JsonObject i : AppStart.server.posted("UnitInspections")) assertFalse(i.has("CertifiedByDate"));
    }

    /** The co-driver's inspection of trailer 501, sent from their device, downloaded here and certified by the driver. */
    @Test
    public void anotherDriversInspectionCertifiedHereKeepsItsSubmitter() throws Exception {
        EDVIRInspectionCertifyActivity own = inspectWithOneDefect(EDVIRInspectionCertifyActivity.class);
        String id = "7d1c0b2a-3e4f-4a5b-8c6d-9e0f1a2b3c4d";
        // Changes the server's copy of this test's own inspection to a new id and another
        // submitter, so the download brings it back as someone else's inspection.
        JsonObject held = AppStart.server.posted("UnitInspections").get(0); // held as the co-driver's
        held.addProperty("Id", id);
        held.addProperty("SubmittedByEmployeeId", "E1002");
        new UnitInspectionSync().downloadInspections(own.viewModel.unit);
        // The certify screen is reopened on the downloaded inspection through the id extra.
        EDVIRInspectionCertifyActivity certify = CrewSession.open(EDVIRInspectionCertifyActivity.class,
                new Intent(own.getIntent()).putExtra(own.getString(R.string.edvir_extra_inspection_id), id));
        View row = certify.defectsList.getAdapter().getView(0, null, certify.defectsList);
        ((CheckBoxWithErrors) row.findViewById(R.id.chkDefect)).setChecked(true);
        certify.certifyButton.performClick();
        CrewSession.idle();

        // Picks out the re-sent inspection by the id set above.
        JsonObject sent = AppStart.server.posted("UnitInspections").stream().filter(i -> i.get("Id").getAsString().equals(id)).findFirst().get();
        // Certifying sets the reviewer while the submitter from the download is kept.
        assertEquals("E1001", sent.get("ReviewedByEmployeeId").getAsString());
        assertEquals("E1002", sent.get("SubmittedByEmployeeId").getAsString()); // reviewed by another than its submitter
    }

    /** Deferred DVIR switched on in the admin's feature toggles: the defect opened from the list and resolved. */
    @Test
    public void deferredInspectionsDefectIsReviewedAndResolved() throws Exception {
        // The admin screen comes from AdminSubmissionSwitchTest's helper.
        Admin admin = AdminSubmissionSwitchTest.adminScreen();
        admin.findViewById(R.id.btnAdminOption).performClick();
        FeatureToggle toggles = CrewSession.next(FeatureToggle.class);
        toggles.toggleFragment.chkDeferredDvir.setChecked(true);
        toggles.findViewById(R.id.btnSave).performClick();
        // Confirms the save dialog so the toggle takes effect before the inspection starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        DVIRDeferredInspectionCertifyActivity certify = inspectWithOneDefect(DVIRDeferredInspectionCertifyActivity.class);
        // Stays off while the defect is unresolved.
        assertFalse(certify.binding.btnCertify.isEnabled());
        certify.binding.listDefects.performItemClick(null, 0, 0);
        Intent open = shadowOf(certify).getNextStartedActivityForResult().intent;
        DVIRReviewDefectScreen review = CrewSession.open(DVIRReviewDefectScreen.class, open);
        assertEquals("Tread depth", review.binding.lblDefectName.getText().toString());
        assertEquals("Inner tire worn to the cords", review.binding.lblDefectNoteDetail.getText().toString());
        review.binding.btnReviewDefectResolve.performClick();
        // The review screen's result is passed back with result code 1.
        shadowOf(certify).receiveResult(open, 1, shadowOf(review).getResultIntent());
        assertEquals(app.rules.DefectStatus.RESOLVED, certify.certifyViewModel.inspection.getDefectArrayList().get(0).getResolvedStatus());
        // Resolving the only defect turns the certify button on.
        assertTrue(certify.binding.btnCertify.isEnabled());
    }
}
