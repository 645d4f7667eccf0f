package com.milafen.kmb;

import static org.junit.Assert.assertEquals;

import com.milafen.kmb.fragments.RptGridImageFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day's log from the start: the logged-in driver opens it, edits an event's time and note. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Test
    public void driverOpensTheDaysLog() throws Exception {
        CrewSession.loggedIn();
        ViewLog log = CrewSession.open(ViewLog.class);
        CrewSession.idle();

        RptGridImageFrag grid = log.rptGridImageFrag.get();
        assertEquals(RptGridImageFrag.dateFormat.format(DateFormats.now()), grid.binding.dateText.getText().toString());
        // off duty since the log's start: the whole day so far, once
        assertEquals(grid.binding.offDutyTotal.getText().toString(), grid.binding.grandTotal.getText().toString());
        assertEquals(1, ((com.milafen.kmbapi.proxydata.EmployeeLog) app.state.SessionState.getInstance().viewedLog).getEventList().size());
    }
}
