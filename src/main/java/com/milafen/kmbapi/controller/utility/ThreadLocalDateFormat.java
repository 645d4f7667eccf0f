/*
 * Gives each thread its own SimpleDateFormat, created the first time that thread uses the format,
 * from one pattern and locale. This avoids sharing a SimpleDateFormat, which is not thread-safe.
 * Parsing, formatting and most getters delegate to the calling thread's copy. Setters change only
 * that copy, except that setTimeZone also stores the zone for copies created later.
 */
package com.milafen.kmbapi.controller.utility;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ThreadLocalDateFormat extends DateFormat implements DateFormatter {

    /**
     * Null leaves each copy in the JVM default zone. It is read once, when a thread creates its
     * copy.
     */
    public TimeZone timeZone = null;
    /**
     * Set only in initialValue, so it stays null until some thread first calls formats.get().
     */
    public Locale locale;
    
    public final String getPattern() {
        return ((SimpleDateFormat) formats.get()).toPattern();
    }


    /**
     * Holds one SimpleDateFormat per thread; getPattern and format cast to that type.
     */
    public final ThreadLocal formats;

    /** The same pattern as a Joda formatter, in this format's zone when one is set. */
    public final org.joda.time.format.DateTimeFormatter getFormatter() {
        org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat.forPattern(getPattern());
        return timeZone == null ? formatter : formatter.withZone(org.joda.time.DateTimeZone.forTimeZone(timeZone));
    }


    public ThreadLocalDateFormat(String pattern) {
        this(pattern, Locale.getDefault());
    }


    public ThreadLocalDateFormat(final String pattern, final Locale locale) {
        formats = new ThreadLocal() {
            
            @Override
            public Object initialValue(){
                DateFormat format = new SimpleDateFormat(pattern, locale);
                ThreadLocalDateFormat.this.locale = locale;
                if(timeZone != null)  //don't override default
                    format.setTimeZone(timeZone);
                return format;
            }
        };
    }


    @Override
    public final StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        SimpleDateFormat format = (SimpleDateFormat) formats.get();
        // The formats.get() call above has already run initialValue, so locale is set here. New
        // symbols are built on every call, forcing the AM/PM markers to "AM" and "PM" whatever the
        // locale.
        DateFormatSymbols symbols = new DateFormatSymbols(this.locale);
        symbols.setAmPmStrings(new String[]{"AM", "PM"});
        format.setDateFormatSymbols(symbols);

        return format.format(date, toAppendTo, pos);

    }


    @Override
    public final Date parse(String text, ParsePosition pos) {
        return ((DateFormat) formats.get()).parse(text, pos);
    }


    @Override
    public final Calendar getCalendar() {
        return ((DateFormat) formats.get()).getCalendar();
    }


    @Override
    public final NumberFormat getNumberFormat() {
        return ((DateFormat) formats.get()).getNumberFormat();
    }


    /**
     * Returns the stored field, not the copy's zone, so it is null until setTimeZone is called.
     */
    @Override
    public final TimeZone getTimeZone() {
        return timeZone;
    }


    @Override
    public final boolean isLenient() {
        return ((DateFormat) formats.get()).isLenient();
    }


    /**
     * Only the calling thread's copy changes; other threads keep their own settings. The same
     * holds for setLenient and setNumberFormat.
     */
    @Override
    public final void setCalendar(Calendar newCalendar) {
        ((DateFormat) formats.get()).setCalendar(newCalendar);
    }


    @Override
    public final void setLenient(boolean value) {
        ((DateFormat) formats.get()).setLenient(value);
    }


    @Override
    public final void setNumberFormat(NumberFormat newNumberFormat) {
        ((DateFormat) formats.get()).setNumberFormat(newNumberFormat);
    }


    /**
     * Copies that already exist in other threads keep their old zone. Threads that create their
     * copy afterwards pick up the new one.
     */
    @Override
    public final void setTimeZone(TimeZone newTimeZone) {
        timeZone = newTimeZone;
        ((DateFormat) formats.get()).setTimeZone(newTimeZone);
    }

}
