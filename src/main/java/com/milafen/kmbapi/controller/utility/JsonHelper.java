package com.milafen.kmbapi.controller.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import java.lang.reflect.Type;
import java.util.ArrayList;

// Gson converters for employee log ELD events and the Gson instances that use them.
public final class JsonHelper {

    // Reads Selralin unidentified event lists.
    public final Gson unidentifiedEventGson = new GsonBuilder().setDateFormat(DateFormats.JSON_DATE_FORMAT.getPattern())
            .registerTypeAdapter(EmployeeLogEldEventList.class,
            new SelralinUnidentifiedEmployeeLogEldEventListDeserializer())
            .registerTypeAdapter(EmployeeLogEldEvent.class, new SelralinUnidentifiedEmployeeLogEldEventDeserializer(0))
            .create();

    // Reads and writes arrays of events.
    public final Gson eventArrayGson = new GsonBuilder().setDateFormat(DateFormats.JSON_DATE_FORMAT.getPattern())
            .registerTypeAdapter(EmployeeLogEldEvent.class, new EmployeeLogEldEventDeserializer(DateFormats.EVENT_DATE_FORMAT))
            .registerTypeAdapter(EmployeeLogEldEvent[].class, new UnidentifiedEmployeeLogEldEventArrayDeserializer())
            .registerTypeAdapter(EmployeeLogEldEvent.class, new EmployeeLogEldEventSerializer())
            .registerTypeAdapter(EmployeeLogEldEvent[].class, new EmployeeLogEldEventArraySerializer()).create();

    /**
     * Builds an EmployeeLogEldEventList from the events in the "EldEvents" array of the JSON object.
     */
    public class SelralinUnidentifiedEmployeeLogEldEventListDeserializer implements JsonDeserializer<EmployeeLogEldEventList> {

        @Override
        public final EmployeeLogEldEventList deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {

            EmployeeLogEldEventList  model = new EmployeeLogEldEventList();
            // Throws IllegalStateException if the element is not a JSON object.
            JsonObject json = jsonElement.getAsJsonObject();

            // Get the events array
            JsonArray events = json.getAsJsonArray("EldEvents");

            // Now go back through the events and parse them
            ArrayList<EmployeeLogEldEvent> items = new ArrayList<EmployeeLogEldEvent>();
            // Expects an "EldEvents" array. If the key is absent, events is null and the loop
            // throws.
            for (JsonElement event : events) {
                // Each event is parsed with unidentifiedEventGson, the instance this deserializer
                // is registered on, so its EmployeeLogEldEvent adapter handles every element. The
                // field is read only at parse time, after the outer object is fully built.
                EmployeeLogEldEvent eventModel = unidentifiedEventGson.fromJson(event, EmployeeLogEldEvent.class);
                items.add(eventModel);
            }
            // Events keep the order they have in the JSON array.
            model.setEvents(items);

            return model;
        }
    }

    /**
     * Converts a JSON array to an array of EmployeeLogEldEvent.
     */
    public class UnidentifiedEmployeeLogEldEventArrayDeserializer implements JsonDeserializer<EmployeeLogEldEvent[]> {

        @Override
        public final EmployeeLogEldEvent[] deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {

            // Throws IllegalStateException if the element is not a JSON array.
            JsonArray jsonSource = jsonElement.getAsJsonArray();
            int eventCount = jsonSource.size();
            // The result has exactly as many slots as the source array. An empty JSON array gives
            // an empty Java array.
            EmployeeLogEldEvent[] model = new EmployeeLogEldEvent[eventCount];

            for (int i = 0; i < eventCount; ++i) {
                // Elements go through eventArrayGson's EmployeeLogEldEvent adapters, not the
                // context, so every element is read the same way as in that instance.
                model[i] = eventArrayGson.fromJson(jsonSource.get(i), EmployeeLogEldEvent.class);
            }

            return model;
        }
    }

    /**
     * Converts an array of log events to JSON
     */
    public class EmployeeLogEldEventArraySerializer implements JsonSerializer<EmployeeLogEldEvent[]> {

        @Override
        public final JsonElement serialize(EmployeeLogEldEvent[] value, Type theType, JsonSerializationContext context) {

            JsonArray json = new JsonArray();
            for (EmployeeLogEldEvent logEvent : value) {
                json.add(gson.toJsonTree(logEvent, EmployeeLogEldEvent.class));
            }

            return json;
        }
    }
}
