package app.rules;

/**
 * Both methods return ints, so getLabel here differs from the String getLabel of coded values.
 */
public interface ValueProvider {
    int getArrayId();
    int getLabel();

    /** The name shown for the value. */
    String getDisplayName();

    /** The string resource that describes the value. */
    int getDescriptionResId();
}
