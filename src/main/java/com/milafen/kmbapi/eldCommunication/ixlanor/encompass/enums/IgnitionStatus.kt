/*
 * Converts a raw ignition code from 0 to 2 into its constant.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums

enum class IgnitionStatus(val value: Int) {
    Unknown(0),
    Off(1),
    On(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): IgnitionStatus {
            // Any other code, such as 3, throws rather than returning null.
            return IgnitionStatus.values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown value: $value")
        }
    }
}
