/*
 * Tests DateFormats' log-day rules with its shared static zone set to America/Chicago: where a log
 * day starts and ends, day arithmetic across the March daylight-saving change, and zone conversion
 * with two formatter-parser round trips. Expected instants are written as UTC text and read
 * through utc.
 */
package com.milafen.kmbapi.controller.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** The date rules the logs rest on: log day start, day differences and time-zone conversion. */
public class DateFormatsTest {
    private static final TimeZone CHICAGO = TimeZone.getTimeZone("America/Chicago");
    /**
     * JUnit builds a new instance for each test, so this holds the zone in effect before that test
     * changes it, and restoreZone puts it back.
     */
    private final TimeZone saved = DateFormats.timeZone;

    @After
    public void restoreZone() {
        DateFormats.setTimeZone(saved);
    }

    private static Date utc(String text) throws Exception {
        return DateFormats.UTC_TIMESTAMP_FORMAT.parse(text);
    }

    @Test
    public void logDayStartsAtMidnightOfTheHomeTerminalZone() throws Exception {
        DateFormats.setTimeZone(CHICAGO);
        // 03:30 UTC on 10 March is still 9 March, 21:30, in Chicago.
        Date start = DateFormats.startOfDay(utc("2024-03-10T03:30:00"));
        assertEquals(utc("2024-03-09T06:00:00"), start);
        assertEquals("03/09/2024 00:00", DateFormats.DATE_TIME_FORMAT.format(start));
        // Before the change Chicago is six hours behind UTC, so its midnight on 9 March is 06:00
        // UTC, and the next log day begins exactly at 06:00 UTC on 10 March.
        assertTrue(DateFormats.isSameDay(start, utc("2024-03-10T05:59:59")));
        assertFalse(DateFormats.isSameDay(start, utc("2024-03-10T06:00:00")));
    }

    @Test
    public void dayArithmeticKeepsWallTimeAcrossDaylightSaving() throws Exception {
        DateFormats.setTimeZone(CHICAGO);
        Date before = utc("2024-03-09T06:00:00");
        // 10 March, the day DST starts, has 23 hours: the log day after it starts 23 hours later.
        assertEquals(utc("2024-03-10T06:00:00"), DateFormats.addDays(before, 1));
        // From 11 March Chicago is five hours behind UTC, so its midnight is 05:00 UTC, one hour
        // before two plain 24-hour days would land.
        assertEquals(utc("2024-03-11T05:00:00"), DateFormats.addDays(before, 2));
        assertEquals(1, DateFormats.daysBetween(before, utc("2024-03-11T04:59:00")));
        // Swapping the arguments still gives 2, so the count does not depend on their order.
        assertEquals(2, DateFormats.daysBetween(utc("2024-03-11T05:00:00"), before));
        assertEquals(0, DateFormats.daysBetween(before, utc("2024-03-10T04:59:59")));
    }

    @Test
    public void conversionShowsTheZonesWallTimeAndParsersRoundTrip() throws Exception {
        Date instant = utc("2024-07-01T15:00:00");
        TimeZone device = TimeZone.getDefault();
        Date shifted = DateFormats.toTimeZone(instant, CHICAGO);
        java.text.SimpleDateFormat deviceFormat = new java.text.SimpleDateFormat("HH:mm");
        deviceFormat.setTimeZone(device);
        // 15:00 UTC in July is 10:00 in Chicago, and the shifted Date shows that wall time when
        // read in the device zone.
        assertEquals("10:00", deviceFormat.format(shifted));
        assertEquals(instant.getTime(), DateFormats.DATABASE_PARSER.parseMillis(DateFormats.DATABASE_FORMAT.format(instant)));
        assertEquals(instant.getTime(), DateFormats.UTC_TIMESTAMP_PARSER.parseMillis(DateFormats.UTC_TIMESTAMP_FORMAT.format(instant)));
    }
}
