package helpers;

import java.io.File;

/** Small path and text joins. */
public final class FileHelper {
    private FileHelper() {
    }

    /** The path of the file named name in the folder dir ("a/b/" and "c.txt" give "a/b/c.txt"). */
    public static String concat(String dir, String name) {
        return new File(dir, name).getPath();
    }

    /** text followed by more (the caller puts any separator in between). */
    public static String appendHtml(String text, String more) {
        return text.concat(more);
    }
}
