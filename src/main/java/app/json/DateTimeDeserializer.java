package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import com.milafen.kmbapi.controller.utility.DateFormats;

import java.lang.reflect.Type;

/**
 * Date Time Deserializer
 */
public final class DateTimeDeserializer implements JsonDeserializer {
	
	@Override
	public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		// The element must be a JSON string in the JSON_DATE_TIME pattern; registered for DateTime
		// in JsonListException.
		return DateFormats.JSON_DATE_TIME.parse(element.getAsString());
	}
}
