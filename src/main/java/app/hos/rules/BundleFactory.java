/*
 * Helper that starts a result Bundle holding one long value under a given key.
 */
package app.hos.rules;

import android.os.Bundle;

public final class BundleFactory {
	public static Bundle createLongBundle(String key, long value) {
		Bundle bundle = new Bundle();
		bundle.putLong(key, value);
		return bundle;
	}

    public static void throwUnsupported(Object one, int two, int three, int four) {
    	throw null;
    }
}
