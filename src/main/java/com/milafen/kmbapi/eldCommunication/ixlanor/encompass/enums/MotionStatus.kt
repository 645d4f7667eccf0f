/*
 * Converts a raw motion code from 0 to 2 into its constant.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums

enum class MotionStatus(val value: Int) {
    Unknown(0),
    Moving(1),
    Stopped(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): MotionStatus {
            // Any other code, such as 5, throws rather than returning null.
            return MotionStatus.values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown value: $value")
        }
    }
}
