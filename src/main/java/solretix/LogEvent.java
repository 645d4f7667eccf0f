/*
 * Holds one event's timestamp and whether it is valid.
 */
package solretix;

import java.util.Date;

public final class LogEvent implements Cloneable {
    public boolean isValid;
    public Date timestamp;
}
