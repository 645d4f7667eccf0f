package com.milafen.kmb;

public class TestableSplashScreen extends SplashScreen {

	/**
	 * Leaves the splash screen in place instead of skipping past it.
	 */
	@Override
	public final void skipSplash() {
		// intentionally does nothing
	}
}
