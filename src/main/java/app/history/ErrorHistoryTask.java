package app.history;

import app.eld.EobrReader;

import requests.DiagnosticRequest;
import requests.EventCallback;
import requests.EventRequest;
import requests.RequestMode;

public final class ErrorHistoryTask implements Runnable {

    @Override
    public final void run() {
        EobrReader eobrReader = EobrReader.getInstance();

        EventRequest ereq = new EventRequest();
        ereq.id = -1;
        RequestMode rmode = new RequestMode(1);
        EventCallback evntCb = new EventCallback();
        // The result is discarded. This throws if getInstance() returned null, before any request
        // is sent.
        eobrReader.getClass();
        // The event request goes out before the diagnostic request.
        EobrReader.requestEvent(ereq, rmode, evntCb);

        DiagnosticRequest diagReq = new DiagnosticRequest();
        diagReq.id = -1;
        RequestMode rmode2 = new RequestMode(1);
        EobrReader.requestDiagnostic(diagReq, rmode2);
    }
}
