/*
 * Pairs an ignition status with a UTC timestamp that may be null.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor.encompass

import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums.IgnitionStatus
import org.joda.time.DateTime

data class IgnitionState(val status: IgnitionStatus, val timestampUtc: DateTime?)
