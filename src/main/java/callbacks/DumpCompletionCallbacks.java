package callbacks;

/** The console dump finished; the host goes on to the diagnostics upload. */
public interface DumpCompletionCallbacks {
    void onDialogResult(boolean showErrorsDump);
}
