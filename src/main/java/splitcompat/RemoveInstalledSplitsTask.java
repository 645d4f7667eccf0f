/*
 * Deletes the stored APK copy of each already-installed split from the verified-splits folder
 * under the split storage base directory. Any exception ends the whole pass and is logged, so ids
 * after the failing one are left in place.
 */
package splitcompat;

import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class RemoveInstalledSplitsTask implements Runnable {

    public final SplitInstallManager splitManager;

    public final Set installedSplitIds;

    public RemoveInstalledSplitsTask(SplitInstallManager splitManager, HashSet installedSplitIds) {
        this.splitManager = splitManager;
        this.installedSplitIds = installedSplitIds;
    }

    @Override
    public final void run() {
        try {
            for (String splitId : (Set<String>) installedSplitIds) {
                SplitStorage storage = splitManager.storage;
                // The folder is created if missing before each delete, and the file name is the
                // split id plus .apk.
                File verifiedDir = new File(storage.getBaseDir(), "verified-splits");
                SplitStorage.ensureDirectory(verifiedDir);
                SplitStorage.deleteFile(SplitStorage.childFile(verifiedDir, String.valueOf(splitId).concat(".apk")));
            }
        } catch (Exception e) {
            Log.e("SplitCompat", "Failed to remove from splitcompat storage split that is already installed", e);
        }
    }
}
