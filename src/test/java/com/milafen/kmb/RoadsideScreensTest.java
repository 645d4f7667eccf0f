package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.RadioButton;

import android.widget.TableRow;
import android.widget.TextView;

import app.eld.mandate.LogEntryController;
import app.logs.DutyStatusEvent;
import app.logs.LogSession;
import app.rules.BusEvent;
import app.submission.SubmissionTaskFactory;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import com.google.gson.JsonObject;
import com.milafen.kmb.fragments.MalfunctionReportToFleetAdminFrag;
import com.milafen.kmb.fragments.RoadsideInspectionDataTransferMethodFrag;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks.EldMalfunctionRegistrySubmissionTask;
import com.milafen.kmbapi.datatransferfilestatus.DataTransferFileStatusService;
import com.milafen.kmbapi.proxydata.DataTransferFileStatus;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import events.EventRecordOrigin;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Roadside inspection after a day of recorded duty: the inspection view, the data transfer, the reports. */
@RunWith(RobolectricTestRunner.class)
public class RoadsideScreensTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /** Logs the seeded driver in and records an on-duty status on today's log, as the duty screen does. */
    private static EmployeeLog dayOfDuty() throws Exception {
        AppStart.loggedIn();
        LogSession session = SessionState.getInstance().getCurrentUser();
        LogEntryController controller = new LogEntryController();
        Date now = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().withMillisOfSecond(0).toDate();
        EmployeeLog log = controller.getLogAtDate(session, now);
        DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
        builder.session = session;
        builder.employeeLog = log;
        builder.setTimestamp(now);
        builder.dutyStatus = new BusEvent(4);
        builder.origin = EventRecordOrigin.EditedEnteredByDriver;
        builder.withStatusLookup = false;
        controller.processLogEvent(builder.build());
        return SessionState.getInstance().currentLog;
    }

    @Test
    public void inspectionViewShowsTheDaysEventsAndHours() throws Exception {
        dayOfDuty();
        RoadsideInspectionMandate view = Robolectric.buildActivity(RoadsideInspectionMandate.class).setup().get();
        DeviceScreensTest.idleUntil(() -> view.logDetailFrag != null && view.logDetailFrag.logTable.getChildCount() > 2);
        // header, date, the day's events: the last is the on-duty status
        TableRow last = (TableRow) view.logDetailFrag.logTable.getChildAt(view.logDetailFrag.logTable.getChildCount() - 1);
        assertEquals("4", ((TextView) last.findViewById(R.id.tvEventCode)).getText().toString());
        String hours = view.mandateFrag.totalHoursInWorkingDaySoFarText.getText().toString();
        assertTrue(hours, hours.matches(".*\\d+:\\d\\d.*"));
    }

    private static RoadsideInspectionDataTransferMethodFrag transferForm() throws Exception {
        dayOfDuty();
        RoadsideInspectionDataTransferMethod screen = Robolectric.buildActivity(RoadsideInspectionDataTransferMethod.class).setup().get();
        DeviceScreensTest.idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null);
        RoadsideInspectionDataTransferMethodFrag form = (RoadsideInspectionDataTransferMethodFrag) screen.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        ((RadioButton) form.getView().findViewById(R.id.transfer_output_file_web_service)).setChecked(true);
        return form;
    }

    @Test
    public void webServiceTransferIsAcceptedAndItsStatusReadBack() throws Exception {
        RoadsideInspectionDataTransferMethodFrag form = transferForm();
        form.investigationCodeText.setText("INSP-42");
        int before = AppStart.server.posted("RoadsideFiles").size();
        form.okButton.performClick();
        DeviceScreensTest.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(form.getString(R.string.roadside_data_transfer_success_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsonObject file = AppStart.server.posted("RoadsideFiles").get(before);
        assertEquals("INSP-42", file.getAsJsonObject("Request").get("comment").getAsString());
        // the status read back from the server is kept for the file
        DataTransferFileStatus status = DataTransferFileStatusService.loadAll(form.getActivity()).get(0);
        assertEquals(file.get("FileName").getAsString(), status.getFileName());
        assertTrue(status.isTransferSuccessful());
    }

    @Test
    public void transferWithoutCommentIsAskedAndCancelledSendsNothing() throws Exception {
        RoadsideInspectionDataTransferMethodFrag form = transferForm();
        int before = AppStart.server.posted("RoadsideFiles").size();
        form.okButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.no_comment_on_data_transfer_file_message), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, AppStart.server.posted("RoadsideFiles").size());
    }

    @Test
    public void malfunctionReportReachesTheServer() throws Exception {
        EmployeeLogEldEvent event = dayOfDuty().getLastEvent();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MalfunctionReportToFleetAdmin.class)
                .putExtra("eventId", event.getEmployeeLogEldEventId()); // as the malfunction report list opens it
        MalfunctionReportToFleetAdmin report = Robolectric.buildActivity(MalfunctionReportToFleetAdmin.class, open).setup().get();
        DeviceScreensTest.idleUntil(() -> report.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null);
        MalfunctionReportToFleetAdminFrag form = (MalfunctionReportToFleetAdminFrag) report.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        form.actualLocationEdit.setText("Yard, Springfield");
        form.commentEdit.setText("Display froze");
        form.reportButton.performClick();
        DeviceScreensTest.idleUntil(report::isFinishing);
        // the submission job sends what was filed
        for (Object task : SubmissionTaskFactory.createEventSubmissionTasks(SessionState.getInstance().getCurrentUser(), false)) {
            if (task instanceof EldMalfunctionRegistrySubmissionTask) {
                ((EldMalfunctionRegistrySubmissionTask) task).execute();
            }
        }
        JsonObject sent = AppStart.server.posted("Malfunctions").get(0);
        assertEquals(SessionState.getInstance().getCurrentUser().driver.employeeId, sent.get("ReportingEmployeeId").getAsString());
        assertEquals("Yard, Springfield", sent.get("Geolocation").getAsString());
        assertEquals("Display froze", sent.get("DriverComments").getAsString());
    }

    @Test
    public void reportsOpenOnTheDaysData() throws Exception {
        dayOfDuty();
        Class<?>[] reports = {RptGridImage.class, RptDutyStatus.class, RptLogDetail.class, RptEldEvents.class,
                RptAvailHours.class, RptDailyHours.class, RptDutyFailures.class, RptLocationCodes.class, RptDataUsage.class,
                RptDOTAuthority.class, RptDriverLimits.class, RptMalfunctionAndDataDiagnostic.class};
        for (Class<?> report : reports) {
            @SuppressWarnings("unchecked")
            com.milafen.kmb.share.BaseActivity screen = Robolectric.buildActivity((Class<com.milafen.kmb.share.BaseActivity>) report).setup().get();
            // the screen's load ends here (not in a later test's session)
            DeviceScreensTest.idleUntil(() -> screen.taskHolder.loadDataTask == null
                    || screen.taskHolder.loadDataTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(report.getSimpleName(), !screen.isFinishing());
            if (screen instanceof RptEldEvents) {
                RptEldEvents events = (RptEldEvents) screen;
                DeviceScreensTest.idleUntil(() -> events.events != null);
                // the day's on-duty status is among the events listed
                assertTrue(events.events.stream().anyMatch(e -> e.first.getEventCode() == 4));
            }
        }
    }
}
