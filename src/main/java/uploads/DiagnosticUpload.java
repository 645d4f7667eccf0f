package uploads;

import com.milafen.kmbapi.controller.utility.UtilityMarker;

/** The diagnostic pack upload as its listener follows it. */
public final class DiagnosticUpload {
    private DiagnosticUpload() {
    }

    /** Told -1 once packing starts, then the percentage sent after each chunk. */
    public interface ProgressCallback extends UtilityMarker {
        void onProgress(long percent);
    }
}
