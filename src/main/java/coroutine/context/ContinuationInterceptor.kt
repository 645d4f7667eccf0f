package coroutine.context

/**
 * The element that CoroutineContext.plus keeps outermost; only its Key is read by this copy.
 */
interface ContinuationInterceptor : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>
}
