/*
 * Pairs a motion status with a UTC timestamp that may be null.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor.encompass

import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums.MotionStatus
import org.joda.time.DateTime

data class MotionState(val status: MotionStatus, val timestampUtc: DateTime?)
