package callbacks;

/** What ConsoleDumpFrag asks of its host: check the range and dump the console log, or leave. */
public interface DumpFormCallbacks {
    void validateAndDump();

    void onConfirm();
}
