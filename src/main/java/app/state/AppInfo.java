/*
 * Holds the application key from the app settings, null until set.
 */
package app.state;

public final class AppInfo {
    public String applicationKey;
}
