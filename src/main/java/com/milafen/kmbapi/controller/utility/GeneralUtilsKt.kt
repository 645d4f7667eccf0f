/*
 * Small helpers for suppressing exceptions, recording a GPS fix into the current trip session and
 * returning its record string, null-aware string checks and trimming, and checking that a log
 * event is complete.
 */
@file:JvmName("GeneralUtilsKt")

package com.milafen.kmbapi.controller.utility

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent
import com.milafen.kmbapi.proxydata.GpsLocation
import logging.Logger
import app.rules.RulesetType
import app.logs.CachedProviderFactory
import app.state.SessionState
import java.util.Date

/**
 * Throwable.addSuppressed throws IllegalArgumentException when given the same throwable, so the
 * identity check skips that case instead of throwing.
 */
public fun Throwable.addSuppressedSafely(exception: Throwable) {
    if (this !== exception) addSuppressed(exception)
}

fun createGeoLocation(
    reason: RulesetType?,
    latitude: Double?,
    longitude: Double?,
    time: Date?
): String? {
    var gpsLocation: GpsLocation? = null
    // A null latitude or longitude makes !! throw inside the try; the exception is logged and,
    // since gpsLocation is still null, an empty string is returned.
    try {
        gpsLocation = GpsLocation(
            time,
            latitude!!.toFloat(),
            longitude!!.toFloat()
        )
        // If the session lookup or recordGpsFix fails after the location is built, the error is
        // logged but the record string is still returned.
        val cps =
            (CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache()) as CachedProviderFactory)
                .currentSession
        cps.recordGpsFix(gpsLocation, reason)
    } catch (e: Exception) {
        Logger.e("ReverseGeocodeUtilities", e, "Error in createGeoLocation")
    }
    return gpsLocation?.toRecordString() ?: ""
}


fun String?.isNullOrEmpty(): Boolean {
    return this == null || this.length == 0
}

fun String?.trimToTenChars(): String? {
    var truncatedString: String? = this
    if (truncatedString != null) {
        // Strips every char at or below a space from both ends, then keeps at most ten chars; for
        // example "  ABCDEFGHIJKL " becomes "ABCDEFGHIJ".
        truncatedString = truncatedString.trim { it <= ' ' }
        if (truncatedString.length > 10) {
            truncatedString = truncatedString.substring(0, 10)
        }
    }
    return truncatedString
}

fun EmployeeLogEldEvent?.isEventComplete(): Boolean {
    return this != null && this.parentEvent == null && this.eventDateTime != null && this.eventType != null && this.isActive
}
