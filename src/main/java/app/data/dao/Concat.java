package app.data.dao;

/** Three-part string concatenation shared by the app's code. */
public final class Concat {
    private Concat() {
    }

    public static String of(String a, String b, String c) {
        return a + b + c;
    }
}
