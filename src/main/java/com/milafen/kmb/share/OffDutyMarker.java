/*
 * Declares an empty marker interface; implementers add no methods.
 */
package com.milafen.kmb.share;

public interface OffDutyMarker {
}
