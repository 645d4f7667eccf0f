package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.milafen.kmbapi.controller.utility.DateFormats;

import app.inspection.InspectionError;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.joda.time.DateTime;

/**
 * IOException that carries a JSON list of inspection errors
 */
public final class JsonListException extends IOException {

    /**
     * Json List as String Format
     */
    public final String json;

    /**
     * Creates the exception from the JSON list
     */
    public JsonListException(final String json) {
        this.json = json;
    }

    /**
     * Parses the JSON list
     * @return list of inspection errors
     */
    public final <TList extends InspectionError> List<TList> toList() {
        // java.util.Date fields use the GSON_DATE pattern, while Joda DateTime fields go through
        // DateTimeDeserializer. A new Gson is built on every call.
        Gson gson = new GsonBuilder().setDateFormat(DateFormats.GSON_DATE.getPattern())
                .registerTypeAdapter(DateTime.class, new DateTimeDeserializer()).create();

        // Gson takes the target type from this ParameterizedType, so elements are always read as
        // InspectionError whatever TList is. A null json makes fromJson return null.
        ListTypeReference typeReference = new ListTypeReference<TList>();
        return gson.fromJson(this.json, typeReference);
    }

    /**
     * List type with InspectionError elements
     * @param <T> element type
     */
    public static final class ListTypeReference<T> implements ParameterizedType {

        /**
         * Fixed element type; the type parameter T has no effect on it.
         */
        public final Class<?> elementType = InspectionError.class;

        @Override
        public final Type getOwnerType() {
            // null marks List as a top-level type, not a nested one.
            return null;
        }

        @Override
        public final Type getRawType() {
            return List.class;
        }

        @Override
        public final Type[] getActualTypeArguments() {
            return new Type[]{this.elementType};
        }
    }
}
