/*
 * One of two class-loader patch strategies. It hands both operations to ClassLoaderPatchCore,
 * supplying an ElementsFetcher for bulk patching, and it also holds a background executor that is
 * built lazily.
 */
package app.playcore.ipc;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.concurrent.Marker;
import app.playcore.tasks.BackgroundThreadFactory;

public final class ClassLoaderPatchInstaller implements ClassLoaderPatchStrategy {
    public static ThreadPoolExecutor executor;
    public static final Marker NO_DECISION = new Marker("NO_DECISION", 1);

    /**
     * The executor is created on the first call and reused afterwards. With one core thread, one
     * maximum thread and an unbounded queue, tasks run one at a time in submission order;
     * allowCoreThreadTimeOut lets that thread end after 10 idle seconds.
     */
    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), new BackgroundThreadFactory());
            executor = threadPoolExecutor;
            threadPoolExecutor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    @Override // app.playcore.ipc.ClassLoaderPatchStrategy
    public final void installPatch(ClassLoader classLoader, HashSet hashSet) {
        ClassLoaderPatchCore.patchAll(classLoader, hashSet, new ElementsFetcher());
    }

    @Override // app.playcore.ipc.ClassLoaderPatchStrategy
    public final boolean patchClassLoader(ClassLoader classLoader, File file, File file2, boolean z) {
        return ClassLoaderPatchCore.patchFile(classLoader, file, file2, z);
    }
}
