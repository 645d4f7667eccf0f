/*
 * A singleton connection-callbacks value with no fields of its own. It is compared by type and
 * hashed from a fixed array.
 */
package app.client;

import java.util.Arrays;

public final class EmptyOptions implements api.ServiceApi.ConnectionCallbacks {

    /**
     * A shared instance, so callers can pass this one value instead of creating new ones.
     */
    public static final EmptyOptions INSTANCE = new EmptyOptions();

    @Override
    public final boolean equals(Object object) {
        // A reference to the same object ends the comparison early.
        if (object == this) {
            return true;
        }
        if (!(object instanceof EmptyOptions)) {
            return false;
        }
        EmptyOptions emptyOptions = (EmptyOptions) object;
        return common.Equality.areEqual(null, null)
                && common.Equality.areEqual(null, null)
                && common.Equality.areEqual(null, null)
                && common.Equality.areEqual(null, null)
                && common.Equality.areEqual(null, null);
    }

    @Override
    public final int hashCode() {
        // The array is a constant, so every instance returns the same hash code.
        return Arrays.hashCode(new Object[]{false, false, null, false, false, null, null, null, null});
    }
}
