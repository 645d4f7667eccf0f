/*
 * Holds a synchronized flag lookup over a raw settings map; a missing or non-Boolean
 * usingExtractorStream entry reads as false.
 */
package app.oblanex;

import java.util.HashMap;

public final class ExtractorConfig {
    public final HashMap settings = new HashMap();

    public final synchronized boolean isUsingExtractorStream() {
        Object obj = this.settings.get("usingExtractorStream");
        if (!(obj instanceof Boolean)) {
            return false;
        }
        return ((Boolean) obj).booleanValue();
    }
}
