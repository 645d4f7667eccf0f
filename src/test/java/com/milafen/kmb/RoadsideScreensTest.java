/*
 * Records a driver's day through DailyLogFlowTest, then drives roadside inspection, data transfer
 * and report screens against the server AppStart runs for the class. mainScreen binds an
 * EobrService built by hand before opening RodsEntry, systemMenu opens the System Menu from that
 * screen, and pick taps a grid entry and returns the screen started next; picks are chained to
 * reach nested menus such as File, Reports and Records. assertShows reads every visible text,
 * including rows an adapter would draw, idling between tries until the expected text appears. The
 * transfer tests start from transferForm, which certifies the day and runs the submission before
 * the transfer method form opens.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import app.eld.mandate.DataTransferTest;
import app.rules.ComplianceType;
import app.state.SessionState;

import com.google.gson.JsonObject;
import com.milafen.kmb.fragments.MalfunctionReportToFleetAdminFrag;
import com.milafen.kmb.fragments.RoadsideInspectionDataTransferMethodFrag;
import com.milafen.kmb.fragments.RptGridImageFrag;
import com.milafen.kmb.fragments.SystemMenuFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.SubmissionJobManager.SubmissionService.SubmissionService;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.datatransferfilestatus.DataTransferFileStatusService;
import com.milafen.kmbapi.proxydata.DataTransferFileStatus;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import java.util.Arrays;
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

    /** From the start: the day recorded (off duty, then on duty, DailyLogFlowTest), the main screen shown. */
    private static RodsEntry mainScreen() throws Exception {
        // The day is recorded first so the screens below have events to show; the screen that call
        // ends on is not reused, a new RodsEntry is opened below.
        DailyLogFlowTest.mainScreen();
        EobrService eld = Robolectric.buildService(EobrService.class).create().get(); // the duty screen binds the ELD service
        // Registering the service's binder under its component name lets the duty screen's
        // bindService connect under Robolectric; without it the screen has no ELD service to bind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EobrService.class), eld.onBind(new Intent()));
        return CrewSession.open(RodsEntry.class);
    }

    /** The main screen's menu: System Menu. */
    private static SystemMenu systemMenu() throws Exception {
        RodsEntry main = mainScreen();
        Menu menu = new MenuBuilder(main);
        // The menu is filled by the screen as the action bar would fill it, then the System Menu
        // item is looked up with R.string.mnu_sysmenu as its item id.
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.string.mnu_sysmenu));
        return DailyLogFlowTest.next(SystemMenu.class);
    }

    /** Taps the item of the system menu's grid; the screen it opens, started. */
    private static <T extends Activity> T pick(SystemMenu menu, int item, Class<T> screen) throws Exception {
        SystemMenuFrag.MenuAdapter items = (SystemMenuFrag.MenuAdapter) menu.menuFragment.grdMenu.getAdapter();
        // The adapter's itemIds hold the string ids of the grid's entries, so an entry's index
        // there is its grid position; a missing entry gives -1 and fails the assert with that
        // entry's title.
        int position = Arrays.asList(items.itemIds).indexOf(item);
        assertTrue(menu.getString(item), position >= 0);
        // The row view is built fresh from the adapter and clicked, so it needs no layout of the
        // grid itself.
        items.getView(position, null, menu.menuFragment.grdMenu).performClick();
        return DailyLogFlowTest.next(screen);
    }

    /** Waits until the screen shows the text (in a view or a list row). */
    static void assertShows(Activity screen, String expected) throws Exception {
        String shown = "";
        // Up to 100 rounds of idling and rereading, so text filled in by loads that finish later
        // can still appear; the loop stops as soon as the text is found.
        for (int i = 0; i < 100 && !shown.contains(expected); i++) {
            CrewSession.idle();
            shown = texts(screen.getWindow().getDecorView());
        }
        // On failure the message names the screen and everything it was found to show.
        assertTrue(screen.getClass().getSimpleName() + " shows " + shown, shown.contains(expected));
    }

    private static String texts(View view) {
        StringBuilder shown = new StringBuilder();
        // Each visible text is prefixed with '|', so an expectation starting with '|' must match
        // from the start of one view's text. Hidden views are skipped together with all their
        // children.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            shown.append('|').append(((TextView) view).getText());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // Adapter views are read row by row through their adapter, each row built on demand,
            // so rows not laid out are read too.
            Adapter rows = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                shown.append(texts(rows.getView(i, null, (ViewGroup) view)));
            }
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    @Test
    public void inspectionViewFromTheSystemMenuShowsTheDaysEventsAndHours() throws Exception {
        // File sits inside the System Menu, and its roadside inspection entry opens the password
        // screen.
        RoadsideInspection inspection = pick(pick(systemMenu(), R.string.mnu_sysmenu_file, SystemMenu.class),
                R.string.mnu_filemenu_roadsideinspection, RoadsideInspection.class);
        inspection.fragment.passwordText.setText(AppStart.PASSWORD); // the driver hands over: inspection mode
        inspection.fragment.getView().findViewById(R.id.btnOK).performClick();
        RoadsideInspectionMandate view = DailyLogFlowTest.next(RoadsideInspectionMandate.class);
        // Waits until the log table holds more than two rows, since the first two are the header
        // and the date.
        DeviceScreensTest.idleUntil(() -> view.logDetailFrag != null && view.logDetailFrag.logTable.getChildCount() > 2);
        // header, date, the day's events: the last is the on-duty status
        TableRow last = (TableRow) view.logDetailFrag.logTable.getChildAt(view.logDetailFrag.logTable.getChildCount() - 1);
        // The event code cell of the table's last row must read 4.
        assertEquals("4", ((TextView) last.findViewById(R.id.tvEventCode)).getText().toString());
        String hours = view.mandateFrag.totalHoursInWorkingDaySoFarText.getText().toString();
        // The hours must contain a time written as hours, a colon and two minute digits, such as
        // 3:05.
        assertTrue(hours, hours.matches(".*\\d+:\\d\\d.*"));
    }

    /**
     * The main screen's roadside button: the data transfer confirmed, the day certified first, the logs
     * submitted; then the transfer method form, web service picked.
     */
    private static RoadsideInspectionDataTransferMethodFrag transferForm() throws Exception {
        // The main screen's roadside button opens the selection screen, whose data transfer button
        // leads to the dialogs confirmed below.
        mainScreen().findViewById(R.id.btnRoadsideInspection).performClick();
        DailyLogFlowTest.next(RoadsideInspectionDataTransferSelection.class).findViewById(R.id.data_transfer_button).performClick();
        DailyLogFlowTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // transfer the logs
        CrewSession.idle();
        DailyLogFlowTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the day is not certified: certify it
        CertifyLogs certify = DailyLogFlowTest.next(CertifyLogs.class);
        // The grid is used only once the view model has locked the date and the adapter is set;
        // the first row's checkbox picks the day to certify.
        DeviceScreensTest.idleUntil(() -> certify.viewModel.isDateLocked && certify.binding.grid.getAdapter() != null);
        certify.binding.grid.getAdapter().getView(0, null, certify.binding.grid).findViewById(R.id.chkLogDate).performClick();
        certify.binding.secondButton.performClick();
        DailyLogFlowTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "I agree"
        DailyLogFlowTest.next(SubmissionListActivity.class);
        // Robolectric records the submission the list starts without running it, so it is built
        // from that intent and onHandleIntent is called here.
        Intent submission = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(SubmissionService.class, submission).create().get().onHandleIntent(submission);
        // Once the submission has run, the transfer method screen is the next started screen.
        RoadsideInspectionDataTransferMethod screen = DailyLogFlowTest.next(RoadsideInspectionDataTransferMethod.class);
        DeviceScreensTest.idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null);
        RoadsideInspectionDataTransferMethodFrag form = (RoadsideInspectionDataTransferMethodFrag) screen.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        ((RadioButton) form.getView().findViewById(R.id.transfer_output_file_web_service)).setChecked(true);
        return form;
    }

    @Test
    public void webServiceTransferIsAcceptedAndItsStatusReadBack() throws Exception {
        RoadsideInspectionDataTransferMethodFrag form = transferForm();
        form.investigationCodeText.setText("INSP-42");
        // The RoadsideFiles posts are counted first, so the file this test sends is the one at
        // that index.
        int before = AppStart.server.posted("RoadsideFiles").size();
        form.okButton.performClick();
        // The transfer's outcome is shown once the latest dialog is no longer a progress dialog.
        DeviceScreensTest.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(form.getString(R.string.roadside_data_transfer_success_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsonObject file = AppStart.server.posted("RoadsideFiles").get(before);
        // The investigation code typed in the form reaches the server as the request's comment.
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
        // No investigation code is typed, so OK first asks about the missing comment.
        form.okButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.no_comment_on_data_transfer_file_message), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so anything the cancel set going has run before the posts are
        // counted again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, AppStart.server.posted("RoadsideFiles").size());
    }

    @Test
    public void malfunctionReportedFromItsReportReachesTheServerWithTheSubmission() throws Exception {
        SystemMenu menu = systemMenu();
        DataTransferTest.reportTestResult(1, false); // the periodic data transfer test failed: a data diagnostic
        DataTransferTest.reportTestResult(3, false); // failed a third time: the data transfer malfunction
        // Reports is a submenu of the System Menu; its malfunction entry opens the list checked
        // below.
        RptMalfunctionAndDataDiagnostic list = pick(pick(menu, R.string.mnu_sysmenu_reports, SystemMenu.class),
                R.string.mnu_reportsmenu_malfunctionanddatadiagnostic, RptMalfunctionAndDataDiagnostic.class);
        assertShows(list, "Data transfer data diagnostic");
        assertShows(list, "Data transfer compliance"); // listed first: its report to the fleet admin
        list.findViewById(R.id.button_report_to_fleet_admin).performClick();
        MalfunctionReportToFleetAdmin report = DailyLogFlowTest.next(MalfunctionReportToFleetAdmin.class);
        MalfunctionReportToFleetAdminFrag form = (MalfunctionReportToFleetAdminFrag) report.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        form.actualLocationEdit.setText("Yard, Springfield");
        form.commentEdit.setText("Display froze");
        form.reportButton.performClick();
        // The form finishing marks the report as filed.
        DeviceScreensTest.idleUntil(report::isFinishing);

        submitLogs(menu); // the submission service sends what was filed
        // Index 0 is read, so this report must be the first Malfunctions post the server holds.
        JsonObject sent = AppStart.server.posted("Malfunctions").get(0);
        assertEquals(SessionState.getInstance().getCurrentUser().driver.employeeId, sent.get("ReportingEmployeeId").getAsString());
        assertEquals("Yard, Springfield", sent.get("Geolocation").getAsString());
        assertEquals("Display froze", sent.get("DriverComments").getAsString());
        // The diagnostic code sent must equal the code of DATA_TRANSFER_COMPLIANCE.
        assertEquals(ComplianceType.DATA_TRANSFER_COMPLIANCE.code, sent.get("DiagnosticCode").getAsString());
    }

    /** System Menu, Records, Submit Logs: the submission the list starts, run. */
    private static void submitLogs(SystemMenu menu) throws Exception {
        // Records is a submenu of the System Menu, so two picks reach the submission list.
        pick(pick(menu, R.string.mnu_sysmenu_records, SystemMenu.class), R.string.lblsubmitlogstitle, SubmissionListActivity.class);
        // Unlike OtherFleetSession.submitLogs, services started earlier are not passed over first;
        // the next started service is run as the submission.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(SubmissionService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void reportsFromTheSystemMenuShowTheDaysData() throws Exception {
        SystemMenu menu = systemMenu();
        submitLogs(menu); // the day's sync also fetches the fleet's location codes
        SystemMenu reports = pick(menu, R.string.mnu_sysmenu_reports, SystemMenu.class);
        EmployeeLog log = SessionState.getInstance().currentLog;
        // The day's last event is the on-duty status DailyLogFlowTest recorded; its time ends the
        // off-duty span.
        Date onDuty = log.getLastEvent().getEventDateTime();
        // The off-duty span runs from the log's start to that event, in milliseconds cast to int
        // for hours; for example 2 hours 30 minutes is 9,000,000 ms.
        String offDuty = RptGridImageFrag.hours((int) (onDuty.getTime() - log.getLogStartDate().getTime())); // from the day's start
        String day = DateFormats.logDateFormat.format(log.getLogDate());
        // Each row holds a menu string id, the screen class it opens and a text that screen must
        // show; the malfunction report's empty text only needs the screen to open.
        Object[][] shows = {
                {R.string.mnu_reportsmenu_dutystatus, RptGridImage.class, RptGridImageFrag.dateFormat.format(log.getLogDate()) + "|" + offDuty},
                {R.string.mnu_reportsmenu_eldevents, RptEldEvents.class, "On Duty Not Driving"},
                {R.string.mnu_reportsmenu_availhours, RptAvailHours.class, day + " on duty"},
                {R.string.mnu_reportsmenu_dailyhours, RptDailyHours.class, day + " off duty " + offDuty},
                {R.string.mnu_reportsmenu_failurereport, RptDutyFailures.class, day},
                {R.string.mnu_reportsmenu_locationcodes, RptLocationCodes.class, "|DEP|Springfield, IL"}, // the fleet's codes
                {R.string.mnu_reportsmenu_datausage, RptDataUsage.class, "|" + DateFormats.dateFormat.format(log.getLogDate()) + "|"}, // the day's web traffic
                {R.string.mnu_reportsmenu_malfunctionanddatadiagnostic, RptMalfunctionAndDataDiagnostic.class, ""}};
        for (Object[] report : shows) {
            @SuppressWarnings("unchecked")
            BaseActivity screen = pick(reports, (Integer) report[0], (Class<BaseActivity>) report[1]);
            assertShows(screen, (String) report[2]);
            // the screen's load ends here (not in a later test's session)
            DeviceScreensTest.idleUntil(() -> screen.taskHolder.loadDataTask == null
                    || screen.taskHolder.loadDataTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
            if (screen instanceof RptDataUsage) { // the day's row counts the bytes the requests sent and received
                // The first display bundle is the day's row; sent and received are kept as text,
                // so zero is checked as the string "0".
                android.os.Bundle row = ((RptDataUsage) screen).displayBundles.get(0);
                assertTrue(row.toString(), !"0".equals(row.getString("sent")) && !"0".equals(row.getString("received")));
            }
            if (screen instanceof RptEldEvents) { // the on-duty status in detail
                ((RptEldEvents) screen).listView.getAdapter().getView(1, null, null).findViewById(R.id.btnLogDetails).performClick();
                assertShows(DailyLogFlowTest.next(RptEldEventDetail.class), "Yard, Springfield");
            }
        }
        // no menu item opens these (US rules): the limits of the day's ruleset, the DOT authorities of the day (its date picked)
        assertShows(CrewSession.open(RptDriverLimits.class), "|70 hours");
        // The DOT authority report must show the log date in month/day form, formatted here with
        // the same pattern.
        assertShows(CrewSession.open(RptDOTAuthority.class), "|" + new java.text.SimpleDateFormat("MM/dd").format(log.getLogDate()));
        // the duty status report lists the day's statuses; its log detail opens
        RptDutyStatus statuses = CrewSession.open(RptDutyStatus.class);
        assertShows(statuses, "On Duty Not Driving|-|Yard, Springfield");
        // handleActionItem(2) opens the log detail, which must have started and not be finishing.
        statuses.handleActionItem(2);
        assertTrue(!DailyLogFlowTest.next(RptLogDetail.class).isFinishing());
    }
}
