/*
 * Declares a final class with no members, so instances carry no state.
 */
package com.milafen.kmb;

public final class EmptyHolder
{
}
