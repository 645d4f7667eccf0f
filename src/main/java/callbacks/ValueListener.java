/*
 * Receives values one at a time; the nested factory builds a listener from a given value.
 */
package callbacks;

public interface ValueListener<T> {
  interface ValueListenerFactory<T> {
    ValueListener<T> create(T value);
  }

  void onValue(T value);
}
