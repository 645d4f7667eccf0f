/*
 * Supplies a listener that accepts values of any type as Object.
 */
package callbacks;

public interface ListenerProvider {
    ValueListener<Object> getListener();
}
