/*
 * Creates the shared SplitCompatSingleton on first use, under a lock on its class so concurrent
 * runs build only one, then calls install(true) on it outside the lock.
 */
package splitcompat;

import android.content.Context;

import splitinstall.SplitInstaller;
import splitloader.SplitCompatSingleton;
import splitloader.SplitInstallDefaults;

public final class StoreInitTask implements Runnable {

    /**
     * Context handed to the singleton if this run creates it.
     */
    public final Context appContext;

    public StoreInitTask(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public final void run() {
        Context context = appContext;
        SplitInstaller installer;
        // Lazily create the shared instance
        synchronized (SplitCompatSingleton.class) {
            if (SplitCompatSingleton.instance == null) {
                SplitCompatSingleton.instance = new SplitCompatSingleton(context, SplitInstallDefaults.INSTANCE);
            }
            installer = SplitCompatSingleton.instance;
        }
        installer.install(true);
    }
}
