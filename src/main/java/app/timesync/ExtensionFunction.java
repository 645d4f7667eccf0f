/*
 * Returns the part after the last dot. The dot is located in the stored name but the cut is made
 * in the argument; "log.txt" yields "txt".
 */
package app.timesync;

import java.util.function.Function;

public final class ExtensionFunction implements Function {
    public final String name;

    public ExtensionFunction(String fileName) {
        this.name = fileName;
    }

    @Override
    public final java.lang.Object apply(java.lang.Object obj) {
        String filenameString = this.name;
        return ((String) obj).substring(filenameString.lastIndexOf(".") + 1);
    }
}
