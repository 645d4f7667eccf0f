/*
 * Base class for a single context element: it is a one-entry context whose get, fold and minusKey
 * look only at the key given to the constructor.
 */
package coroutine.context

abstract class AbstractElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element {
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(initial, this)

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        if (this.key == key) @Suppress("UNCHECKED_CAST") (this as E) else null

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (this.key == key) EmptyContext else this
}
