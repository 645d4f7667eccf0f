/*
 * Static file and stream helpers that share no state between calls. copyStream is the single 1 KB
 * copy loop behind copyFile, copyFileTo and addToZip. deleteRecursively and addToZip each walk a
 * directory tree by calling themselves on every child.
 */
package app.playcore.ipc;

import android.os.Environment;
import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.timesync.DiagnosticFileTarget;
import com.milafen.kmb.FailableFunctions;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

/**
 * Assorted helpers: copying, zipping, recursive delete, sorted-array search, plus no-op listener
 * methods.
 */
public class FileUtils {
    public static boolean isPatched;
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    public FileUtils() {
    }

    /**
     * Clamping 0.1 and 0.6 into the range 0 to 1 leaves them unchanged; they set where fading
     * starts and ends. The getClass call makes a null argument throw at once.
     */
    public FileUtils(SwipeDismissBehavior swipeDismissBehavior) {
        swipeDismissBehavior.getClass();
        swipeDismissBehavior.setStartAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.1f), 1.0f));
        swipeDismissBehavior.setEndAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.6f), 1.0f));
        swipeDismissBehavior.setSwipeDirection(0);
    }

    public static void copyFile(File file, File file2) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(file);
             FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
            copyStream(fileInputStream, fileOutputStream);
        }
    }

    /**
     * The finally calls finish on the target even when openStream or the copy fails, and only
     * after the output stream is closed.
     */
    public static void copyFileTo(File file, DiagnosticFileTarget diagnosticFileTarget) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            try (OutputStream openStream = diagnosticFileTarget.openStream()) {
                copyStream(fileInputStream, openStream);
            } finally {
                diagnosticFileTarget.finish();
            }
        }
    }

    /**
     * Copying stops once read returns less than 1, normally -1 at end of stream. Neither stream is
     * closed here, so callers own both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] bArr = new byte[1024];
        while (true) {
            int read = inputStream.read(bArr);
            if (read > 0) {
                outputStream.write(bArr, 0, read);
            } else {
                return;
            }
        }
    }

    /**
     * The name prefix is JPEG_ plus the local time as yyyyMMdd_HHmmss plus an underscore.
     * createTempFile adds random characters before .jpg, so two calls in the same second still
     * give distinct files.
     */
    public static File createImageFile() throws IOException {
        return File.createTempFile(app.data.dao.Concat.of("JPEG_", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), "_"), ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    public static void deleteRecursively(File file) {
        if (file.exists()) {
            try {
                // Only descends when the path is already canonical, which skips symbolic links.
                if (file.isDirectory() && file.getAbsolutePath().equals(file.getCanonicalPath())) {
                    for (File file2 : file.listFiles()) {
                        deleteRecursively(file2);
                    }
                }
            } catch (IOException e) {
                ErrorLogger.logError(null, e);
            }
            // This runs even if canonicalising failed. A directory is removed only once its
            // children are gone.
            file.delete();
        }
    }

    /**
     * Reads to end of stream and decodes with the platform default charset. On an IOException the
     * bytes read so far are returned.
     */
    public static String readAllText(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bArr = new byte[1024];
        try (InputStream closingStream = inputStream) {
            while (true) {
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr, 0, read);
            }
            byteArrayOutputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    public void onEvent() {
    }

    public void onViewEvent(View view) {
    }

    /**
     * The entry name is the prefix plus the file name, with a separator added for directories. For
     * a directory logs holding a.txt and an empty prefix, this writes logs/ and then logs/a.txt.
     * putNextEntry closes any open entry, so directory entries need no closeEntry.
     */
    public static void addToZip(String str, File file, ZipOutputStream zipOutputStream) throws IOException {
        String sb = FailableFunctions.createBuilder(str).append(file.getName()).toString();
        if (file.isDirectory()) {
            sb = FailableFunctions.createBuilder(sb).append(File.separator).toString();
        }
        ZipEntry zipEntry = new ZipEntry(sb);
        zipEntry.setTime(file.lastModified());
        zipOutputStream.putNextEntry(zipEntry);
        if (!file.isDirectory() || Files.isSymbolicLink(file.toPath())) {
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                copyStream(fileInputStream, zipOutputStream);
            }
            zipOutputStream.closeEntry();
            return;
        }
        for (File file2 : file.listFiles()) {
            addToZip(sb, file2, zipOutputStream);
        }
    }

    /**
     * Searches indexes 0 to i minus 1 of an ascending array and returns the match index, or the
     * complement of the insertion point. For 10, 20, 30 and key 25 the result is ~2, which is -3.
     * The unsigned shift keeps the midpoint correct when low plus high overflows.
     */
    public static int binarySearchLongs(long[] jArr, int i, long j) {
        int i2 = i - 1;
        int i3 = 0;
        while (i3 <= i2) {
            int i4 = (i3 + i2) >>> 1;
            long j2 = jArr[i4];
            if (j2 < j) {
                i3 = i4 + 1;
            } else if (j2 <= j) {
                return i4;
            } else {
                i2 = i4 - 1;
            }
        }
        return ~i3;
    }

    /**
     * Same search and return rule as binarySearchLongs, but for int arrays.
     */
    public static int binarySearchInts(int[] iArr, int i, int i2) {
        int i3 = i - 1;
        int i4 = 0;
        while (i4 <= i3) {
            int i5 = (i4 + i3) >>> 1;
            int i6 = iArr[i5];
            if (i6 < i2) {
                i4 = i5 + 1;
            } else if (i6 <= i2) {
                return i5;
            } else {
                i3 = i5 - 1;
            }
        }
        return ~i4;
    }
}
