package app.rules;

/** The engine state code an ELD reports with its status. */
public final class EngineStatus extends CodedValue {
    public EngineStatus(int code) {
        super(code);
    }
}
