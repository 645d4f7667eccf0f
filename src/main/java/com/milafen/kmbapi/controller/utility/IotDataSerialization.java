package com.milafen.kmbapi.controller.utility;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;

/**
 * The Gson for plain data the web service takes as it is (key arrays, disconnected-driving
 * periods): field names in UpperCamelCase, Joda times as /Date(ms)/ and enums by name.
 */
public final class IotDataSerialization {
    public final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(DateTime.class,
                    (JsonSerializer<DateTime>) (src, type, context) -> new JsonPrimitive("/Date(" + src.getMillis() + ")/"))
            .create();
}
