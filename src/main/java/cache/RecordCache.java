package cache;

import java.util.ArrayList;
import java.util.List;

/** The records an error-history load has read so far (ErrorHistoryLoader). */
public final class RecordCache {

    public final List<Object> records = new ArrayList<>();
}
