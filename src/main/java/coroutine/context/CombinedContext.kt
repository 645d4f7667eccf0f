/*
 * Holds a context of two or more elements as a linked chain, with element as the head and rest as
 * the tail, ending in a context that is not combined. Lookup, size and equality walk the chain in
 * loops rather than by recursion. fold visits the tail before the head. minusKey rebuilds only the
 * links in front of the removed element.
 */
package coroutine.context

import java.io.Serializable

internal class CombinedContext(
    val element: CoroutineContext.Element,
    val rest: CoroutineContext
) : CoroutineContext, Serializable {

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur: CombinedContext = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.rest
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(rest.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        element[key]?.let { rest } ?: run {
            val newRest = rest.minusKey(key)
            when {
                // Reuses this when the tail did not change, and falls back to the bare element
                // when the tail became empty, so this call never leaves an empty tail.
                newRest === rest -> this
                newRest === EmptyContext -> element
                else -> CombinedContext(element, newRest)
            }
        }

    private fun size(): Int {
        var cur = this
        // Starts at 2 for the head plus the final tail, and each further link adds one, so
        // Combined(a, Combined(b, c)) gives 3.
        var size = 2
        while (true) {
            val next = cur.rest
            when (next) {
                is CombinedContext -> cur = next
                else -> return size
            }
            size++
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean =
        get(element.key) == element

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality ignores order: both chains must have the same size, and each element of this
        // must be found in other by its key.
        if (other !is CombinedContext || other.size() != size()) return false
        var cur = this
        while (true) {
            if (!other.contains(cur.element)) return false
            val next = cur.rest
            if (next is CombinedContext) {
                cur = next
            } else {
                return other.contains(next as CoroutineContext.Element)
            }
        }
    }

    /**
     * The sum of all element hashes does not depend on chain order, which matches equals.
     */
    override fun hashCode(): Int = rest.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + fold("") { acc, element ->
            acc.ifEmpty { element.toString() }.let { if (acc.isEmpty()) it else "$acc, ${element}" }
        } + "]"
}
