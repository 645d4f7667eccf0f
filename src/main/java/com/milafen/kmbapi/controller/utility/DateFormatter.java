package com.milafen.kmbapi.controller.utility;

import java.text.ParseException;
import java.util.Date;

/** A date format that parses and prints java.util.Date values (ThreadLocalDateFormat is one). */
public interface DateFormatter {
    Date parse(String text) throws ParseException;

    String format(Date date);
}
