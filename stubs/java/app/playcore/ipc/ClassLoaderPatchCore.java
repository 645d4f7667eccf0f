package app.playcore.ipc;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Stand-in for Play Core's SplitCompat activity install (the old com.google.android.play:core, which
 * no registry serves). Only the member the app calls: patch, from RodsEntry.onCreate.
 *
 * Like SplitCompat.installActivity, it adds the resources of each verified split APK in the app's
 * split storage (files/cynenex/verified-splits, the folder cynenex.RemoveInstalledSplitsTask
 * cleans) to the activity. The app is built as a single APK, so that folder is normally absent and
 * nothing is added.
 */
public final class ClassLoaderPatchCore {
    private ClassLoaderPatchCore() {
    }

    /** Returns true when the resources of at least one split were added to the context. */
    public static boolean patch(Context context) {
        File splits = new File(new File(context.getFilesDir(), "cynenex"), "verified-splits");
        File[] apks = splits.listFiles((dir, name) -> name.endsWith(".apk"));
        if (apks == null || apks.length == 0) {
            return false;
        }
        try {
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            for (File apk : apks) {
                addAssetPath.invoke(context.getAssets(), apk.getPath());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to add the resources of installed splits", e);
        }
        return true;
    }
}
