/*
 * Declares no members, so implementing it only tags a type.
 */
package com.milafen.kmbapi.controller.utility;

public interface UtilityMarker {
}
