package com.milafen.kmbapi.controller.utility;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.timesync.DeviceTimeKeeper;

/**
 * The app's date formats and date arithmetic. Formats named with UTC and the database
 * formats of the *Utc columns are in UTC; the others follow the app's time zone (setTimeZone:
 * the home terminal zone of the user whose data is handled). Calendar arithmetic (start of day,
 * adding days, day differences) is done in that zone too. "Now" comes from the app's clock,
 * DeviceTimeKeeper, which carries the offset to the server or ELD time.
 */
public final class DateFormats {
    public static final String JSON_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DB_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "MM/dd/yyyy";
    public static final String TIME_PATTERN = "HH:mm";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** The app's time zone; settings.timeZone is the same value. */
    public static TimeZone timeZone = TimeZone.getDefault();
    public static final DateFormats settings = new DateFormats();
    private static final DateFormats INSTANCE = settings;

    /** JSON exchange with the web service. */
    public static final ThreadLocalDateFormat standard = zoned(JSON_PATTERN);
    public static final ThreadLocalDateFormat JSON_DATE_FORMAT = standard;
    public static final ThreadLocalDateFormat JSON_DATE_TIME = standard;
    public static final ThreadLocalDateFormat GSON_DATE = standard;
    public static final ThreadLocalDateFormat EVENT_DATE_FORMAT = standard;
    public static final ThreadLocalDateFormat dateTime = standard;
    public static final ThreadLocalDateFormat dateParser = standard;
    public static final ThreadLocalDateFormat eldFormatter = standard;
    public static final ThreadLocalDateFormat clockSyncFormat = standard;
    public static final ThreadLocalDateFormat microsoftFormatter = standard;
    public static final ThreadLocalDateFormat LOG_TIMESTAMP = standard;
    public static final ThreadLocalDateFormat GPS_TIMESTAMP = standard;
    public static final ThreadLocalDateFormat UNIDENTIFIED_GPS_TIMESTAMP = standard;
    public static final ThreadLocalDateFormat UNIDENTIFIED_EVENT_DATE_TIME = standard;
    public static final ThreadLocalDateFormat timestampFormat = standard;

    /** JSON and storage of UTC values. */
    public static final ThreadLocalDateFormat UTC_TIMESTAMP_FORMAT = utc(JSON_PATTERN);
    public static final ThreadLocalDateFormat utcTimestampFormat = UTC_TIMESTAMP_FORMAT;
    public static final ThreadLocalDateFormat utcTimestamp = UTC_TIMESTAMP_FORMAT;
    public static final ThreadLocalDateFormat utcDateTimeFormat = UTC_TIMESTAMP_FORMAT;
    public static final ThreadLocalDateFormat utcFormat = UTC_TIMESTAMP_FORMAT;
    public static final ThreadLocalDateFormat DATABASE_FORMAT = utc(DB_PATTERN);

    /** Database text in the app's zone. */
    public static final ThreadLocalDateFormat DB_DATE_TIME_FORMAT = zoned(DB_PATTERN);
    public static final ThreadLocalDateFormat DB_WRITE_FORMAT = DB_DATE_TIME_FORMAT;
    public static final ThreadLocalDateFormat DB_READ_FORMAT = DB_DATE_TIME_FORMAT;
    public static final ThreadLocalDateFormat databaseDateFormat = DB_DATE_TIME_FORMAT;
    public static final ThreadLocalDateFormat DB_DATE_FORMAT = zoned("yyyy-MM-dd");

    /** Dates shown to the user and passed between screens. */
    public static final ThreadLocalDateFormat DATE_FORMAT = zoned(DATE_PATTERN);
    public static final ThreadLocalDateFormat LOG_DATE_FORMAT = DATE_FORMAT;
    public static final ThreadLocalDateFormat logDateFormat = DATE_FORMAT;
    public static final ThreadLocalDateFormat dateFormat = DATE_FORMAT;
    public static final ThreadLocalDateFormat DATE = DATE_FORMAT;
    public static final ThreadLocalDateFormat date = DATE_FORMAT;
    public static final ThreadLocalDateFormat SERVICE_DATE_FORMAT = DATE_FORMAT;
    public static final ThreadLocalDateFormat displayDateFormat = DATE_FORMAT;
    public static final ThreadLocalDateFormat DATE_DISPLAY_FORMAT = DATE_FORMAT;
    public static final ThreadLocalDateFormat eventDateFormat = DATE_FORMAT;
    public static final ThreadLocalDateFormat reportDateFormat = DATE_FORMAT;
    public static final ThreadLocalDateFormat SHORT_DATE_FULL = DATE_FORMAT;
    public static final ThreadLocalDateFormat shortDate = zoned("MM/dd/yy");
    public static final ThreadLocalDateFormat shortDateFormat = zoned("MM/dd");
    public static final ThreadLocalDateFormat longDateFormat = zoned("EEEE, MMMM d, yyyy");
    public static final ThreadLocalDateFormat dayFormat = zoned("EEE MM/dd");

    /** Times of day. */
    public static final ThreadLocalDateFormat TIME_FORMAT = zoned(TIME_PATTERN);
    public static final ThreadLocalDateFormat TIME = TIME_FORMAT;
    public static final ThreadLocalDateFormat TIME_PARSE_FORMAT = timestampFormat; // the duty screen reads back the start time CurrentEvent.toBundle wrote
    public static final ThreadLocalDateFormat timeFormat = zoned("HH:mm:ss"); // joined to dateFormat, it parses with dateTimeFormat (AdditionalHours, CertifyLogs)
    public static final ThreadLocalDateFormat logTimeFormat = TIME_FORMAT;
    public static final ThreadLocalDateFormat eventTimeFormat = TIME_FORMAT;
    public static final ThreadLocalDateFormat shortTimeFormat = zoned("h:mm a");
    public static final ThreadLocalDateFormat displayTimeFormat = shortTimeFormat;
    public static final ThreadLocalDateFormat timeOnly = shortTimeFormat;

    /** Date and time. */
    public static final ThreadLocalDateFormat DATE_TIME_FORMAT = zoned(DATE_PATTERN + " " + TIME_PATTERN);
    public static final ThreadLocalDateFormat DATE_TIME = DATE_TIME_FORMAT;
    public static final ThreadLocalDateFormat dateTimeFormat = zoned(DATE_PATTERN + " HH:mm:ss");
    public static final ThreadLocalDateFormat LOG_FORMAT = dateTimeFormat;
    public static final ThreadLocalDateFormat readableFormat = dateTimeFormat;
    public static final ThreadLocalDateFormat logTimestampFormat = dateTimeFormat;

    /** Joda formatters; callers set the zone with withZone. */
    public static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(JSON_PATTERN);
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern(DATE_PATTERN + " h:mm a");
    public static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mm a");
    public static final DateTimeFormatter jodaTimestampFormat = DateTimeFormat.forPattern(DB_PATTERN);
    public static final DateTimeFormatter MESSAGE_TIMESTAMP_PATTERN = DateTimeFormat.forPattern(DATE_PATTERN + " h:mm a");
    public static final DateTimeFormatter MESSAGE_DATE_PATTERN = DateTimeFormat.forPattern(DATE_PATTERN);
    /** Joda readers of the text the formats of the same name write. */
    public static final DateTimeFormatter UTC_TIMESTAMP_PARSER = DateTimeFormat.forPattern(JSON_PATTERN).withZoneUTC();
    public static final DateTimeFormatter DATE_TIME_UTC = UTC_TIMESTAMP_PARSER;
    public static final DateTimeFormatter DATABASE_PARSER = DateTimeFormat.forPattern(DB_PATTERN).withZoneUTC();
    /** Follows the app's zone, as DB_DATE_TIME_FORMAT does. */
    public static DateTimeFormatter DB_DATE_TIME_PARSER = DateTimeFormat.forPattern(DB_PATTERN).withZone(DateTimeZone.forTimeZone(timeZone));

    private static final ThreadLocalDateFormat[] ZONED = {standard, DB_DATE_TIME_FORMAT, DB_DATE_FORMAT, DATE_FORMAT,
            shortDate, shortDateFormat, longDateFormat, dayFormat, TIME_FORMAT, timeFormat, shortTimeFormat,
            DATE_TIME_FORMAT, dateTimeFormat};

    private static ThreadLocalDateFormat zoned(String pattern) {
        return new ThreadLocalDateFormat(pattern, Locale.US);
    }

    private static ThreadLocalDateFormat utc(String pattern) {
        ThreadLocalDateFormat format = new ThreadLocalDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        return format;
    }

    public static DateFormats getInstance() {
        return INSTANCE;
    }

    /** Makes tz the app's zone and default zone: the zone-following formats, the calendar arithmetic and the pickers use it. */
    public static synchronized void setTimeZone(TimeZone tz) {
        if (tz == null) {
            return;
        }
        timeZone = tz;
        TimeZone.setDefault(tz);
        for (ThreadLocalDateFormat format : ZONED) {
            format.setTimeZone(tz);
        }
        DB_DATE_TIME_PARSER = DB_DATE_TIME_PARSER.withZone(DateTimeZone.forTimeZone(tz));
    }

    public static void setTimeZone(String id) {
        setTimeZone(TimeZone.getTimeZone(id));
    }

    public static void setDefaultTimeZone(String id) {
        setTimeZone(id);
    }

    // ---- formats built on request ----

    public static ThreadLocalDateFormat createFormatter(String pattern) {
        return new ThreadLocalDateFormat(pattern, Locale.US);
    }

    public static ThreadLocalDateFormat getDateFormat(String pattern, TimeZone tz) {
        ThreadLocalDateFormat format = createFormatter(pattern);
        format.setTimeZone(tz);
        return format;
    }

    /** The database date-time text in the given zone. */
    public static ThreadLocalDateFormat getFormatter(TimeZone tz) {
        return getDateFormat(DB_PATTERN, tz);
    }

    public static ThreadLocalDateFormat getDateFormat(TimeZone tz) {
        return getFormatter(tz);
    }

    public static ThreadLocalDateFormat getSqlDateTimeFormat(TimeZone tz) {
        return getFormatter(tz);
    }

    public static ThreadLocalDateFormat getDateFormat(String pattern) {
        return getDateFormat(pattern, timeZone);
    }

    // ---- a user's home terminal zone (callers holding a session pass session.ruleSet.getTimeZone()) ----

    /** Database date-time text in the zone; every per-user database format uses it, so they round-trip. */
    public static ThreadLocalDateFormat getDateTimeFormat(TimeZone tz) {
        return getFormatter(tz);
    }

    public static ThreadLocalDateFormat dateTimeFormat(TimeZone tz) {
        return getFormatter(tz);
    }

    public static ThreadLocalDateFormat getSqlDateFormat(TimeZone tz) {
        return getFormatter(tz);
    }

    public static ThreadLocalDateFormat getSqlTimestampFormat(TimeZone tz) {
        return getFormatter(tz);
    }

    public static ThreadLocalDateFormat getLogDateFormat(TimeZone tz) {
        return getFormatter(tz);
    }

    public static ThreadLocalDateFormat getSqlLogDateFormat(TimeZone tz) {
        return getFormatter(tz);
    }

    // ---- the same for a user's session (its home terminal zone) ----

    public static ThreadLocalDateFormat getDateTimeFormat(app.logs.LogSession s) { return getDateTimeFormat(s.ruleSet.getTimeZone()); }

    public static ThreadLocalDateFormat dateTimeFormat(app.logs.LogSession s) { return dateTimeFormat(s.ruleSet.getTimeZone()); }

    public static ThreadLocalDateFormat getSqlDateFormat(app.logs.LogSession s) { return getSqlDateFormat(s.ruleSet.getTimeZone()); }

    public static ThreadLocalDateFormat getSqlTimestampFormat(app.logs.LogSession s) { return getSqlTimestampFormat(s.ruleSet.getTimeZone()); }

    public static ThreadLocalDateFormat getLogDateFormat(app.logs.LogSession s) { return getLogDateFormat(s.ruleSet.getTimeZone()); }

    public static ThreadLocalDateFormat getSqlLogDateFormat(app.logs.LogSession s) { return getSqlLogDateFormat(s.ruleSet.getTimeZone()); }

    public static Date getCurrentLogDate(app.logs.LogSession s) { return getCurrentLogDate(s.ruleSet.getTimeZone()); }

    /** Midnight that starts the date's calendar day in the zone. */
    public static Date startOfDay(Date date, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The start of the current log day (calendar day) in the zone. */
    public static Date getCurrentLogDate(TimeZone tz) {
        return startOfDay(now(), tz);
    }

    /** Whether the date falls on the zone's current calendar day. */
    public static boolean isCurrentDay(TimeZone tz, Date date) {
        return date != null && startOfDay(date, tz).equals(getCurrentLogDate(tz));
    }

    // ---- now ----

    /** The current time of the app's clock. */
    public static Date now() {
        return ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
    }

    public static DateTime getTimeKeeper() {
        return ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
    }

    public static DateTime getTimeSource() {
        return getTimeKeeper();
    }

    public static Date getCurrentTime() {
        return now();
    }

    public static Date getCurrentDate() {
        return now();
    }

    public static Date getCurrentDateTime() {
        return now();
    }

    public static Date getCurrentDateTimeUtc() {
        return now();
    }

    public static Date getCurrentTimestamp() {
        return now();
    }

    public static Date getToday() {
        return now();
    }

    public static Date currentDate() {
        return now();
    }

    public static Date currentDateTime() {
        return now();
    }

    public static Date currentTimestamp() {
        return now();
    }

    // ---- parsing ----

    /** A date in the log date format (as passed between screens); null when it does not parse. */
    public static Date parseDate(String text) {
        return parse(text, LOG_DATE_FORMAT);
    }

    public static Date parse(String text) {
        return parseDate(text);
    }

    /** Null when the text is null or does not parse. */
    public static Date parse(String text, DateFormat format) {
        if (text == null) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- calendar arithmetic in the app's zone ----

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance(timeZone);
        c.setTime(date);
        return c;
    }

    private static Calendar midnight(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Midnight that starts the date's calendar day. */
    public static Date startOfDay(Date date) {
        return date == null ? null : midnight(date).getTime();
    }

    public static Date truncateToDay(Date date) {
        return startOfDay(date);
    }

    public static Date truncateToDate(Date date) {
        return startOfDay(date);
    }

    public static Date truncateTime(Date date) {
        return startOfDay(date);
    }

    public static Date toDateOnly(Date date) {
        return startOfDay(date);
    }

    public static Date toLogDate(Date date) {
        return startOfDay(date);
    }

    public static Date normalize(Date date) {
        return startOfDay(date);
    }

    /** Drops the seconds and milliseconds. */
    public static Date normalizeDate(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date trimMilliseconds(Date date) {
        return new Date(date.getTime() - Math.floorMod(date.getTime(), 1000L));
    }

    /** The time of day of the date, on 1 January 1970. */
    public static Date toTimeOfDay(Date date) {
        Calendar c = calendar(date);
        Calendar result = Calendar.getInstance(timeZone);
        result.clear();
        result.set(1970, Calendar.JANUARY, 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        result.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
        return result.getTime();
    }

    /** The calendar day of date with the time of day of time. */
    public static Date combineDateTime(Date date, Date time) {
        Calendar c = midnight(date);
        Calendar t = calendar(time);
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, t.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
        return c.getTime();
    }

    public static Date combineDateAndTime(Date date, Date time) {
        return combineDateTime(date, time);
    }

    /** Calendar days: the same time of day, days later (DST changes keep the wall time). */
    public static Date addDays(Date date, int days) {
        Calendar c = calendar(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static Date shiftDate(Date date, int days) {
        return addDays(date, days);
    }

    /** Exact multiples of 24 hours. */
    public static Date addDaysExact(Date date, int days) {
        return new Date(date.getTime() + TimeUnit.DAYS.toMillis(days));
    }

    public static Date addHours(Date date, int hours) {
        return new Date(date.getTime() + TimeUnit.HOURS.toMillis(hours));
    }

    public static Date addMinutes(Date date, int minutes) {
        return new Date(date.getTime() + TimeUnit.MINUTES.toMillis(minutes));
    }

    /** The time the given number of minutes earlier. */
    public static Date offsetMinutes(Date date, int minutes) {
        return addMinutes(date, -minutes);
    }

    public static Date addSeconds(Date date, int seconds) {
        return new Date(date.getTime() + TimeUnit.SECONDS.toMillis(seconds));
    }

    public static Date getEndOfDayOffset(Date date, int seconds) {
        return addSeconds(date, seconds);
    }

    public static Date adjustDate(Date date, long millis) {
        return new Date(date.getTime() + millis);
    }

    public static Date addOffset(Date date, int millis) {
        return date == null ? null : adjustDate(date, millis);
    }

    /** Calendar days between the two dates' days in the app's zone, in either order (never negative). */
    public static int daysBetween(Date a, Date b) {
        Calendar from = midnight(a);
        Calendar to = midnight(b);
        if (to.before(from)) {
            Calendar swap = from;
            from = to;
            to = swap;
        }
        int days = 0;
        while (from.before(to)) {
            from.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return days;
    }

    public static boolean isSameDay(Date a, Date b) {
        return a != null && b != null && midnight(a).equals(midnight(b));
    }

    /**
     * The same instant moved by the difference between the zone's offset and the device zone's, so
     * that it shows, in the device zone, the wall time it has in tz.
     */
    public static Date toTimeZone(Date date, TimeZone tz) {
        if (date == null || tz == null) {
            return date;
        }
        long t = date.getTime();
        return new Date(t + tz.getOffset(t) - TimeZone.getDefault().getOffset(t));
    }

    public static Date convertToTimezone(Date date, TimeZone tz) {
        return toTimeZone(date, tz);
    }

    public static DateTime toDateTime(Date date) {
        return date == null ? null : new DateTime(date, DateTimeZone.forTimeZone(timeZone));
    }

    public static boolean isNullOrEmpty(ReadableInstant instant) {
        return instant == null || instant.getMillis() == 0L;
    }

    public static boolean isNullOrEmpty(Date date) {
        return date == null || date.getTime() == 0L;
    }

    // ---- durations ----

    public static double toHours(long millis) {
        return millis / 3600000.0;
    }

    public static double millisToHours(long millis) {
        return toHours(millis);
    }

    public static double millisToHoursSigned(long millis) {
        return toHours(millis);
    }

    public static double toDurationHours(long millis) {
        return toHours(millis);
    }

    /** Hours to two decimals. */
    public static double toRoundedHours(long millis) {
        return Math.round(toHours(millis) * 100.0) / 100.0;
    }

    public static double millisToMinutes(long millis) {
        return millis / 60000.0;
    }

    public static long toMinutes(long millis) {
        return TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    public static long toSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /** "HH:MM"; roundUp counts a started minute as a whole one, otherwise it is dropped. */
    public static String formatDuration(long millis, boolean roundUp) {
        long minutes = roundUp ? Math.floorDiv(millis + 59999L, 60000L) : millis / 60000L;
        String sign = minutes < 0 ? "-" : "";
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "%s%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    public static String formatDuration(long millis) {
        return formatDuration(millis, false);
    }

    public static String formatTime(long millis, boolean roundUp) {
        return formatDuration(millis, roundUp);
    }

    public static String formatTime(Date date) {
        return TIME_FORMAT.format(date);
    }

    /** "H:MM". */
    public static String formatHoursMinutes(long millis) {
        long minutes = Math.abs(millis) / 60000L;
        return String.format(Locale.US, "%s%d:%02d", millis < 0 ? "-" : "", minutes / 60, minutes % 60);
    }

    public static String formatTimeShort(long millis) {
        return formatHoursMinutes(millis);
    }
}
