package android.support.v4.media;

/** The app's outlined three-part string concatenation. */
public final class j_2 {
    private j_2() {
    }

    public static String a(String a, String b, String c) {
        return a + b + c;
    }
}
