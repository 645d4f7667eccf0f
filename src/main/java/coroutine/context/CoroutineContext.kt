/*
 * Defines a context as an immutable set of elements indexed by key, where each element is itself a
 * one-entry context. plus merges another context into this one element by element, so an incoming
 * element replaces any element that has the same key.
 */
package coroutine.context

interface CoroutineContext {
    fun <R> fold(initial: R, operation: (R, Element) -> R): R
    operator fun <E : Element> get(key: Key<E>): E?
    fun minusKey(key: Key<*>): CoroutineContext
    fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyContext) this else context.fold(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            if (removed === EmptyContext) {
                element
            } else {
                // Keeps the interceptor as the outermost element.
                val interceptor = removed[ContinuationInterceptor.Key]
                if (interceptor == null) {
                    CombinedContext(element, removed)
                } else {
                    val withoutInterceptor = removed.minusKey(ContinuationInterceptor.Key)
                    if (withoutInterceptor === EmptyContext) {
                        CombinedContext(interceptor, element)
                    } else {
                        CombinedContext(interceptor, CombinedContext(element, withoutInterceptor))
                    }
                }
            }
        }

    /**
     * Keys are matched with ==, so one key object stands for one element slot.
     */
    interface Key<E : Element>

    interface Element : CoroutineContext {
        val key: Key<*>

        override fun <E : Element> get(key: Key<E>): E? =
            if (this.key == key) @Suppress("UNCHECKED_CAST") (this as E) else null

        override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)

        override fun minusKey(key: Key<*>): CoroutineContext =
            if (this.key == key) EmptyContext else this
    }
}
