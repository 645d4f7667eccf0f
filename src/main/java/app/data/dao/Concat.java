package app.data.dao;

/** The app's outlined three-part string concatenation. */
public final class Concat {
    private Concat() {
    }

    public static String of(String a, String b, String c) {
        return a + b + c;
    }
}
