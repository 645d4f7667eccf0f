package app.net;

import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;

/** The web-service helper the firmware check shares, built on first use. */
public final class RestHelperHolder {

    public static RestWebServiceHelper instance;

    private RestHelperHolder() {
    }
}
