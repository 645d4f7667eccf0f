package com.milafen.kmbapi.controller.utility;

import java.io.IOException;

/**
 * Posts one batch object (RoutePositionList, TripRecordList, ...) to the web service operation
 * named after it: a FooList goes to Submit + "Foos" (RoutePositionList to SubmitRoutePositions).
 */
public final class JsonSubmitter {
    private final RestWebServiceHelper helper;

    public JsonSubmitter(RestWebServiceHelper helper) {
        this.helper = helper;
    }

    public String submit(Object batch) throws IOException {
        String name = batch.getClass().getSimpleName();
        if (name.endsWith("List")) {
            name = name.substring(0, name.length() - "List".length());
        }
        String url = String.format("%s/Submit%ss", helper.baseUrl, name);
        return helper.postJson(url, helper.gson.toJson(batch), false);
    }
}
