/*
 * True when the string contains a dot anywhere; used to filter names before taking an extension.
 */
package app.timesync;

import java.util.function.Predicate;

public final class HasExtensionPredicate implements Predicate {
    @Override
    public final boolean test(java.lang.Object obj) {
        return ((String) obj).contains(".");
    }
}
