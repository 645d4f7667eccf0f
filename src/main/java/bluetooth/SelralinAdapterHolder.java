package bluetooth;

/**
 * Holds one shared SelralinConnection in a static field. It is null until assigned.
 */
public final class SelralinAdapterHolder {
    public static com.milafen.kmbapi.eldCommunication.selralin.SelralinConnection connection;
}
