package com.milafen.kmb;

import android.util.Log;

import java.text.ParseException;

import logging.Logger;

import org.apache.commons.lang3.function.FailableDoublePredicate;
import org.apache.commons.lang3.function.FailableIntUnaryOperator;
import org.apache.commons.lang3.function.FailablePredicate;

/**
 * Each combinator and test method only forwards to a static helper and adds no logic of its own.
 */
public final class FailableFunctions implements FailableDoublePredicate, FailableIntUnaryOperator, FailablePredicate {

    /**
     * Starts a builder holding str, ready for logParseError to append to.
     */
    public static StringBuilder createBuilder(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * Appends, in this order, the first exception's message, the separator str, and the second
     * exception's stack trace. The result is logged as an error under tag str2. Any text already
     * in sb stays in front.
     */
    public static void logParseError(ParseException parseException, StringBuilder sb, String str, ParseException parseException2, String str2) {
        sb.append(parseException.getMessage());
        sb.append(str);
        sb.append(Log.getStackTraceString(parseException2));
        Logger.logError(str2, sb.toString());
    }

    @Override
    public FailableDoublePredicate and(FailableDoublePredicate failableDoublePredicate) {
        return z7.i0_2.a(this, failableDoublePredicate);
    }

    @Override
    public FailablePredicate and(FailablePredicate failablePredicate) {
        return z7.o1_2.a(this, failablePredicate);
    }

    @Override
    public FailableIntUnaryOperator andThen(FailableIntUnaryOperator failableIntUnaryOperator) {
        return z7.x0_2.a(this, failableIntUnaryOperator);
    }

    @Override
    public int applyAsInt(int i) {
        return z7.x0_2.f(i);
    }

    @Override
    public FailableIntUnaryOperator compose(FailableIntUnaryOperator failableIntUnaryOperator) {
        return z7.x0_2.b(this, failableIntUnaryOperator);
    }

    @Override
    public FailableDoublePredicate negate_2() {
        return z7.i0_2.b(this);
    }

    @Override
    public FailablePredicate negate() {
        return z7.o1_2.b(this);
    }

    @Override
    public FailableDoublePredicate or(FailableDoublePredicate failableDoublePredicate) {
        return z7.i0_2.c(this, failableDoublePredicate);
    }

    @Override
    public FailablePredicate or(FailablePredicate failablePredicate) {
        return z7.o1_2.c(this, failablePredicate);
    }

    @Override
    public boolean test(double d) {
        return z7.i0_2.i(d);
    }

    @Override
    public boolean test(Object obj) {
        return z7.o1_2.h(obj);
    }
}
