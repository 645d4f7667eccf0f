/*
 * Declares an empty final class with no fields or methods.
 */
package com.milafen.kmb;

public final class PlaceholderHolder {}
