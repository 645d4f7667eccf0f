/*
 * A key for a subtype element, whose rootKey is the first key in its base chain that is not an
 * ElementKey.
 */
package coroutine.context

abstract class ElementKey<B : CoroutineContext.Element, E : B>(
    baseKey: CoroutineContext.Key<B>,
    val safeCast: (CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    val rootKey: CoroutineContext.Key<*> = baseKey.let { key ->
        (key as? ElementKey<*, *>)?.rootKey ?: key
    }
}
