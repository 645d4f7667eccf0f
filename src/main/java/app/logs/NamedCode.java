/*
 * Pairs an Integer code with a name, kept in key.
 */
package app.logs;

public final class NamedCode {
    public NamedCode(Integer code, String name) {
        this.key = name;
        this.code = code;
    }
    public final String key;
    public final Integer code;
}
