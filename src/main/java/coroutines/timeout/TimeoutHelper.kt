/*
 * Runs a suspending block under a time limit and returns null instead of throwing when that
 * limit's own timeout fires. awaitOrNullOnTimeout captures the caller's continuation, wraps it in
 * a TimeoutCoroutine and hands it to runBlockInTimeout. runBlockInTimeout schedules the timeout,
 * links the coroutine to its parent job, starts the block without dispatch and settles the outcome
 * at once when the block finishes without suspending. The created coroutine is kept in a local so
 * the catch can tell this call's timeout apart from an outer one.
 */
package coroutines.timeout

import com.google.android.play.core.assetpacks.w2_2
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.DefaultDelay
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposeOnCompletion
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.TimeoutCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class TimeoutHelper {
    companion object {
        @JvmStatic
        suspend fun <T> awaitOrNullOnTimeout(time: Long, block: suspend TimeoutCoroutine<T>.() -> T): T? {
            // A zero or negative limit returns null without ever running the block.
            if (time <= 0L) {
                return null
            }
            // Declared outside the lambda so the catch below can compare the exception's coroutine
            // with the one created here.
            var coroutine: TimeoutCoroutine<T>? = null
            return try {
                suspendCoroutineUninterceptedOrReturn { continuation: Continuation<T> ->
                    coroutine = TimeoutCoroutine(time, continuation)
                    runBlockInTimeout(coroutine!!, block)
                }
            } catch (e: TimeoutCancellationException) {
                // A timeout raised by an enclosing timed block carries a different coroutine and
                // is rethrown for the outer scope to handle; only this call's own timeout turns
                // into null.
                if (e.coroutine !== coroutine) throw e
                null
            }
        }

        @JvmStatic
        fun <T> runBlockInTimeout(coroutine: TimeoutCoroutine<T>, block: suspend TimeoutCoroutine<T>.() -> T): Any? {
            // Uses the dispatcher's own Delay when the context's interceptor implements it, and
            // falls back to DefaultDelay otherwise.
            val timeoutCancellationHandle = coroutine.uCont.context.get(ContinuationInterceptor).let { it as? Delay }
                    ?: DefaultDelay
            val cancelOnTimeout = timeoutCancellationHandle.l(coroutine, coroutine.time)
            // Ties the scheduled timeout handle to completion, so the handle is disposed once the
            // coroutine finishes.
            coroutine.invokeOnCompletion(DisposeOnCompletion(job = coroutine, handle = cancelOnTimeout))
            coroutine.initParentJob()
            // A throw from the block's synchronous part is captured as CompletedExceptionally, so
            // it goes through the same completion path as a normal result.
            val result = try { block.startCoroutineUninterceptedOrReturn(coroutine, coroutine) } catch (e: Throwable) { CompletedExceptionally(e, false) }
            // When the block suspends, its result arrives later through the captured continuation
            // rather than through this return.
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            return when (val finalState = coroutine.makeCompletingOnce(result)) {
                w2_2.b -> COROUTINE_SUSPENDED
                is CompletedExceptionally -> {
                    val cause = finalState.cause
                    // If the coroutine ended with its own timeout, the block's result still wins:
                    // an exception the block threw is rethrown, and otherwise its value is
                    // returned. Any other cause is rethrown.
                    if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                        when (result) {
                            is CompletedExceptionally -> throw result.cause
                        }
                        result
                    } else {
                        throw cause
                    }
                }
                else -> w2_2.o(finalState)
            }
        }

        @JvmField
        var instance: TimeoutHelper? = null
    }

    init {
        // the created set is never stored
        Collections.newSetFromMap(ConcurrentHashMap<Any, Boolean>())
    }

    @Synchronized
    fun waitIdle() {

    }
}
