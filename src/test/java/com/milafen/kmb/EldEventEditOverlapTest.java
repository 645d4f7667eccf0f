package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.logs.LogSession;
import app.rules.LogCopyType;
import app.rules.TimeZoneHolder;
import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Editing a duty status event so that it would run over automatically recorded driving is refused
 * (EldEventEdit's form, validated by ClickDispatcher2 through the mandate controller's overlap
 * check), and the stored events stay as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class EldEventEditOverlapTest {
    private static final List<Integer> DUTY_STATUS = Collections.singletonList(EventType.DutyStatusChange.code);
    private static final List<Integer> ACTIVE = Collections.singletonList(EventStatus.Active.code);

    private LogSession session;
    /** A past day, midnight in the driver's home-terminal time zone. */
    private final Date day = new DateTime(2026, 3, 2, 0, 0, DateTimeZone.forTimeZone(new TimeZoneHolder(2).getTimeZone())).toDate();

    @Before
    public void setUp() {
        session = app.data.TestDriver.loggedIn();
        DateFormats.setTimeZone(session.ruleSet.getTimeZone());
        SessionState.getInstance().companyConfig = new CompanyConfigSettings();
        SessionState.getInstance().companyConfig.setDailyLogStartTime("00:00");
    }

    private EmployeeLogEldEvent status(int hour, int code, EventRecordOrigin origin, int logKey) {
        EmployeeLogEldEvent event = new EmployeeLogEldEvent();
        event.setEventType(EventType.DutyStatusChange);
        event.setEventCode(code);
        event.setEventDateTime(new DateTime(day).plusHours(hour).toDate());
        event.setEventRecordStatus(EventStatus.Active);
        event.setEventRecordOrigin(origin);
        event.setDriversLocationDescription("Springfield, IL");
        event.setLogKey(logKey);
        return event;
    }

    @Test
    public void editRunningIntoRecordedDrivingIsRefused() throws Exception {
        EmployeeLog log = new EmployeeLog();
        log.setLogDate(day);
        EmployeeLogFacade.getInstance(session).saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);
        int logKey = (int) log.getPrimaryKey();
        EldEventFacade facade = EldEventFacade.getInstance(session);
        // off duty 00:00, driving recorded by the ELD 08:00, on duty 10:00
        EmployeeLogEldEvent offDuty = status(0, 1, EventRecordOrigin.EditedEnteredByDriver, logKey);
        facade.saveEvents(Arrays.asList(offDuty, status(8, 3, EventRecordOrigin.AutomaticallyRecorded, logKey),
                status(10, 4, EventRecordOrigin.EditedEnteredByDriver, logKey)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EldEventEdit.class);
        intent.putExtra("eldEventKey", offDuty.getPrimaryKey());
        EldEventEdit edit = Robolectric.buildActivity(EldEventEdit.class, intent).setup().get();
        for (int i = 0; i < 200 && (edit.editFrag == null || edit.originalEvent == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the event is not in the form", edit.originalEvent);

        // the off-duty period now ends at 09:00, an hour into the recorded driving
        edit.editFrag.binding.endTimeInput.setText("09:00");
        edit.editFrag.binding.driversInput.setText("Forgot to log the break");
        edit.editFrag.getView().findViewById(com.milafen.kmbui.R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no message after the refused edit", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(edit.getString(com.milafen.kmbui.R.string.editwouldoverwriteautogendrivetime), message.getText().toString());
        List<EmployeeLogEldEvent> stored = facade.getEventsByTypes(logKey, DUTY_STATUS, ACTIVE);
        assertEquals(3, stored.size());
        assertEquals(new DateTime(day).plusHours(8).toDate(), stored.get(1).getEventDateTime());
    }
}
