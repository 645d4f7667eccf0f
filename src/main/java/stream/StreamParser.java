package stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the body of an HTTP response into the object the caller wants.
 */
public interface StreamParser {
    Object parse(InputStream is) throws IOException;
}
