/*
 * Maps numeric codes and names to error event constants, returning null when none match.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor.encompass.enums


enum class ErrorEventType(val value: Int) {
    EngineSynchronization(1),
    Timing(2),
    Position(3),
    Power(4);

    companion object {
        fun fromInt(value: Int): ErrorEventType? {
            return ErrorEventType.values().firstOrNull { it.value == value }
        }

        /**
         * Matching ignores case, so "timing" yields Timing.
         */
        fun fromString(name: String): ErrorEventType? {
            return ErrorEventType.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
        }
    }
}
