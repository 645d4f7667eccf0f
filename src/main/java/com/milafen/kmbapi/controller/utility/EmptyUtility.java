/*
 * Declares a final class with no members, state or behavior.
 */
package com.milafen.kmbapi.controller.utility;

public final class EmptyUtility {
}
