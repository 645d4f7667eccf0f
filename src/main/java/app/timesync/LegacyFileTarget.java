/*
 * Writes a diagnostic file directly to a fixed subfolder of the public Downloads directory, for
 * devices below API 29. openStream creates the folder if needed and opens the file in append mode,
 * so repeated opens add to it. finish has nothing to publish.
 */
package app.timesync;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class LegacyFileTarget extends DiagnosticFileTarget {
    public final File file;

    @Override
    public final void finish() {
    }

    public LegacyFileTarget(String fileName) {
        this.fileName = fileName;
        this.subfolder = "kmbdiag";
        this.file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/kmbdiag", fileName);
    }

    @Override
    public final OutputStream openStream() throws FileNotFoundException {
        if (this.subfolder != null) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/" + this.subfolder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return new FileOutputStream(this.file, true);
    }

}
