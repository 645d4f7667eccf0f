/*
 * Supplies Gson with generic collection types and a default Gson instance. Each TypeToken subclass
 * captures its full parameterized type, which erasure would otherwise lose. This lets Gson build
 * the right list or set element types when deserializing.
 */
package app.timesync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.rules.ComplianceType;
import app.rules.DataDiagnostic;

public final class JsonTypes {
    public static final Type ELD_EVENT_LIST_TYPE = new TypeToken<List<EmployeeLogEldEvent>>() {}.getType();
    public static final Type STRING_SET_TYPE = new TypeToken<Set<String>>() {}.getType();
    public static final Type MALFUNCTION_SET_TYPE = new TypeToken<HashSet<ComplianceType>>() {}.getType();
    public static final Type FLAG_SET_TYPE = new TypeToken<HashSet<DataDiagnostic>>() {}.getType();

    public static Gson createGson() {
        return new GsonBuilder().create();
    }
}
