/*
 * Generic one-method consumer that accepts a single value of type T.
 */
package app.datastore;

public interface ValueConsumer<T> {
    void accept(T t);
}
