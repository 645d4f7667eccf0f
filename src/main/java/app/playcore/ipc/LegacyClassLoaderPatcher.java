/*
 * Alternative to ClassLoaderPatchInstaller. Bulk patching goes through ClassLoaderPatchCore with a
 * PathElementsFactory, while single-file patching skips ClassLoaderPatchCore and calls w_2.i with
 * the string path, a new k0_2 and a new Logger.
 */
package app.playcore.ipc;

import java.io.File;
import java.util.HashSet;

import com.google.android.play.core.assetpacks.k0_2;
import com.google.android.play.core.assetpacks.w_2;

import app.oblanex.PathElementsFactory;
import logging.Logger;

public final class LegacyClassLoaderPatcher implements ClassLoaderPatchStrategy {
    @Override // app.playcore.ipc.ClassLoaderPatchStrategy
    public final void installPatch(ClassLoader classLoader, HashSet hashSet) {
        ClassLoaderPatchCore.patchAll(classLoader, hashSet, new PathElementsFactory());
    }

    @Override // app.playcore.ipc.ClassLoaderPatchStrategy
    public final boolean patchClassLoader(ClassLoader classLoader, File file, File file2, boolean z) {
        return w_2.i(classLoader, file, file2, z, new k0_2(), "path", new Logger());
    }
}
