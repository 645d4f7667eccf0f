/*
 * Asks the shared EobrReader for events, which go to a LogSaver, and then for diagnostics, each
 * request carrying id -1 and request type 1.
 */
package app.history;

import app.eld.EobrReader;

import app.eventlog.Counter;
import app.eventlog.IntRange;
import app.eventlog.LogSaver;
import app.eventlog.RequestType;

public final class ErrorHistoryTask implements Runnable {

    @Override
    public final void run() {
        EobrReader eobrReader = EobrReader.getInstance();

        IntRange ereq = new IntRange();
        ereq.id = -1;
        RequestType rmode = new RequestType(1);
        LogSaver evntCb = new LogSaver();
        eobrReader.getClass();
        EobrReader.requestEvent(ereq, rmode, evntCb);

        Counter diagReq = new Counter();
        diagReq.id = -1;
        EobrReader.requestDiagnostic(diagReq, new RequestType(1));
    }
}
