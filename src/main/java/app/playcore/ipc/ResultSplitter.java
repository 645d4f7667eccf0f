/*
 * Declares one operation that turns an object and two lists into an object array.
 */
package app.playcore.ipc;

import java.util.ArrayList;

public interface ResultSplitter {
    Object[] split(Object obj, ArrayList arrayList, ArrayList arrayList2);
}
