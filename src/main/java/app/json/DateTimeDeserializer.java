/*
 * Lets Gson turn a JSON string into a Joda DateTime by parsing it with the shared JSON date-time
 * format.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import com.milafen.kmbapi.controller.utility.DateFormats;

import java.lang.reflect.Type;
import java.text.ParseException;

import com.google.gson.JsonParseException;
import org.joda.time.DateTime;

/**
 * Date Time Deserializer
 */
public final class DateTimeDeserializer implements JsonDeserializer {
	
	@Override
	public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		try {
			// A ParseException is rethrown as Gson's unchecked JsonParseException, so one bad date
			// fails the whole fromJson call.
			return new DateTime(DateFormats.JSON_DATE_TIME.parse(element.getAsString()));
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
