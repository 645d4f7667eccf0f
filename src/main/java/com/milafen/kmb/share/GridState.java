package com.milafen.kmb.share;

import android.os.Bundle;

import app.rules.TimeZoneHolder;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the duty status grid of one log day shows: the day's duty status segments, each on one of
 * the four grid rows, in minutes from the start of the log day (0..1440). data stays null until a
 * log has been loaded or restored.
 */
public final class GridState {
    public static final int ROW_OFF_DUTY = 0;
    public static final int ROW_SLEEPER = 1;
    public static final int ROW_DRIVING = 2;
    public static final int ROW_ON_DUTY = 3;
    public static final int MINUTES_PER_DAY = 1440;

    /** One stretch of a duty status on the grid. */
    public static final class Segment {
        public final int row;
        public final int startMinute;
        public final int endMinute;

        public Segment(int row, int startMinute, int endMinute) {
            this.row = row;
            this.startMinute = startMinute;
            this.endMinute = endMinute;
        }
    }

    public ArrayList<Segment> data;
    public String dateText;
    public TimeZoneHolder timeZone;
    public EmployeeLog log;

    /**
     * Builds the segments from the log's duty status events. Each status lasts until the next
     * event; the last one lasts to the end of the day, or to now when the day is not over.
     */
    public void load(TimeZoneHolder timeZone, EmployeeLog log, Date now) {
        this.timeZone = timeZone;
        this.log = log;
        ArrayList<Segment> segments = new ArrayList<>();
        if (log != null) {
            long dayStart = log.getLogStartDate().getTime();
            long dayEnd = Math.min(log.getLogEndDate().getTime() + 1000L, now == null ? Long.MAX_VALUE : now.getTime());
            List<EmployeeLogEldEvent> events = log.getDutyStatusEventList();
            for (int i = 0; i < events.size(); i++) {
                EmployeeLogEldEvent event = events.get(i);
                int row = rowOf(event);
                if (row < 0 || !event.isActive()) {
                    continue;
                }
                long start = event.getEventDateTime().getTime();
                long end = dayEnd;
                for (int j = i + 1; j < events.size(); j++) {
                    EmployeeLogEldEvent next = events.get(j);
                    if (rowOf(next) >= 0 && next.isActive()) {
                        end = next.getEventDateTime().getTime();
                        break;
                    }
                }
                int startMinute = toMinute(start, dayStart);
                int endMinute = toMinute(end, dayStart);
                if (endMinute > startMinute) {
                    segments.add(new Segment(row, startMinute, endMinute));
                }
            }
        }
        this.data = segments;
    }

    /** Reads the state written by save; leaves it untouched when the bundle has none. */
    public void restore(Bundle savedState) {
        int[] rows = savedState.getIntArray("gridStateRows");
        int[] starts = savedState.getIntArray("gridStateStarts");
        int[] ends = savedState.getIntArray("gridStateEnds");
        if (rows == null || starts == null || ends == null) {
            return;
        }
        ArrayList<Segment> segments = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            segments.add(new Segment(rows[i], starts[i], ends[i]));
        }
        this.data = segments;
        this.dateText = savedState.getString("gridStateDate");
    }

    public void save(Bundle outState) {
        if (data == null) {
            return;
        }
        int[] rows = new int[data.size()];
        int[] starts = new int[data.size()];
        int[] ends = new int[data.size()];
        for (int i = 0; i < data.size(); i++) {
            rows[i] = data.get(i).row;
            starts[i] = data.get(i).startMinute;
            ends[i] = data.get(i).endMinute;
        }
        outState.putIntArray("gridStateRows", rows);
        outState.putIntArray("gridStateStarts", starts);
        outState.putIntArray("gridStateEnds", ends);
        outState.putString("gridStateDate", dateText);
    }

    /** The grid row of a duty status event, -1 for other events. */
    public static int rowOf(EmployeeLogEldEvent event) {
        if (event.isOffDutyStatus()) {
            return ROW_OFF_DUTY;
        }
        if (event.isSleeperStatus()) {
            return ROW_SLEEPER;
        }
        if (event.isDrivingStatus()) {
            return ROW_DRIVING;
        }
        if (event.isOnDutyStatus()) {
            return ROW_ON_DUTY;
        }
        return -1;
    }

    private static int toMinute(long time, long dayStart) {
        long minute = (time - dayStart) / 60000L;
        return (int) Math.max(0, Math.min(MINUTES_PER_DAY, minute));
    }
}
