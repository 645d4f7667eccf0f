/*
 * Translates error codes into a second numbering and removes any duplicates the translation
 * creates.
 */
package app.playcore.ipc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.rules.RulesetType;

public final class ErrorCodeMapper {
    /**
     * Results are keyed by mapped code, so entries that map to the same value collapse into one
     * new RulesetType; codes 1 and 55 both yield a single 55. Output follows HashMap order, not
     * input order, and a null list gives null.
     */
    public static ArrayList mapAndDedupe(List list) {
        if (list == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            int mapErrorCode = mapErrorCode(((RulesetType) it.next()).code);
            hashMap.put(Integer.valueOf(mapErrorCode), new RulesetType(mapErrorCode));
        }
        return new ArrayList(hashMap.values());
    }

    public static int mapErrorCode(int i) {
        // The fixed table is 1 to 55, 2 to 56, 25 to 57, 26 to 53, 27 to 58, 28 to 54 and 30 to
        // 59; any other code passes through unchanged.
        if (i != 1) {
            if (i == 2) {
                return 56;
            }
            if (i == 30) {
                return 59;
            }
            switch (i) {
                case 25:
                    return 57;
                case 26:
                    return 53;
                case 27:
                    return 58;
                case 28:
                    return 54;
                default:
                    return i;
            }
        }
        return 55;
    }

    public final boolean patch(Object obj, File file, File file2) {
        return true;
    }
}
