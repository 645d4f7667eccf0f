/*
 * Destination for an appended diagnostic file. create returns a MediaStore-backed target on API 29
 * and above and a direct file under public Downloads below that. Callers open a stream, write,
 * then call finish.
 */
package app.timesync;

import android.content.Context;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public abstract class DiagnosticFileTarget {
    public String fileName = "";
    public String subfolder = null;

    public static DiagnosticFileTarget create(Context context, String filename) {
        return Build.VERSION.SDK_INT >= 29 ? new MediaStoreFileTarget(context, filename) : new LegacyFileTarget(filename);
    }

    public abstract void finish();

    public abstract OutputStream openStream() throws FileNotFoundException;
}
