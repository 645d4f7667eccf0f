package app.util

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BulletSpan
import android.widget.TextView
import app.task.FailureDispatcher
import app.task.SuccessDispatcher
import app.task.Task
import app.task.TaskExecutors
import app.task.TaskImpl
import com.google.android.play.core.assetpacks.w2_2
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.k_2
import sync.LatchListener

/**
 * Awaits for completion of the `task` in a blocking manner.
 *
 *
 * If the `Task` completes successfully, the result will be returned. If the `Task`
 * fails, an `ExecutionException` will be thrown.
 *
 * @param task The Task to await on. Cannot be `null`.
 * @return The result contained in the Task, if it was successful.
 * @throws InterruptedException If the thread is interrupted while waiting.
 * @throws ExecutionException If the task finished unsuccessfully.
 */
@Throws(InterruptedException::class, ExecutionException::class)
fun awaitTask(task: Task<*>?): Any? {
    if (task == null) {
        throw NullPointerException("Task must not be null")
    }
    // Only TaskImpl is supported; any other Task implementation throws ClassCastException here.
    val taskImpl = task as TaskImpl<*>
    // The completion flag is read under the task's lock.
    val complete = synchronized(taskImpl.lock) { taskImpl.complete }
    // An already finished task is answered at once without registering listeners.
    if (complete) {
        if (!task.isSuccessful) throw ExecutionException(task.exception)
        return task.result
    }

    // Block thread during task completion
    val synchronizer = LatchListener()
    val executor = TaskExecutors.EXECUTOR
    // A listener is added for both success and failure so the latch is released whichever way the
    // task ends.
    taskImpl.listenerQueue.add(SuccessDispatcher(executor, synchronizer))
    taskImpl.flushListeners()
    taskImpl.listenerQueue.add(FailureDispatcher(executor, synchronizer))
    taskImpl.flushListeners()

    // Fetch result
    (synchronizer.latch as CountDownLatch).await()
    // Failures are rethrown wrapped in ExecutionException, matching the already-complete path
    // above.
    if (!task.isSuccessful) throw ExecutionException(task.exception)
    return task.result
}

/**
 * Shows text in a bullet in a [TextView]
 *
 * @param context Context of the activity
 * @param tv The TextView to add the bulleted text to
 * @param resourceId The string resource that has the string to add
 */
fun showBulletText(context: Context?, tv: TextView?, resourceId: Int) {
    // Null context or TextView throws NullPointerException.
    val text = context!!.getString(resourceId)
    val spannable: SpannableString = SpannableString(text)
    // The bullet covers the whole string with a 15 pixel gap.
    spannable.setSpan(BulletSpan(15), 0, text.length, 0)
    tv!!.text = TextUtils.concat(spannable)
}

//Extensions
val KClass<*>.javaObjectType: Class<*>
    get() {
        var jClass: Class<*> = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) {
            return jClass
        }
        // Map primitive classes to their wrapper classes
        when (jClass.name) {
            "double" -> jClass = java.lang.Double::class.java
            "int" -> jClass = java.lang.Integer::class.java
            "byte" -> jClass = java.lang.Byte::class.java
            "char" -> jClass = java.lang.Character::class.java
            "long" -> jClass = java.lang.Long::class.java
            "void" -> jClass = java.lang.Void::class.java
            "boolean" -> jClass = java.lang.Boolean::class.java
            "float" -> jClass = java.lang.Float::class.java
            "short" -> jClass = java.lang.Short::class.java
        }
        return jClass
    }

fun k_2.runCoroutine(receiver: k_2, block: suspend k_2.() -> Any?): Any? {
    Y()
    val result = try {
        @Suppress("UNCHECKED_CAST")
        (block as (k_2, k_2) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        // Exceptions from the block are captured here and rethrown below only after the result has
        // been processed.
        CompletedExceptionally(e, false)
    }
    // A suspended block passes the marker straight back to the caller.
    return if (result === COROUTINE_SUSPENDED)
        COROUTINE_SUSPENDED
    else {
        val state = L(result)
        if (state === w2_2.b)
            COROUTINE_SUSPENDED
        else {
            if (state is CompletedExceptionally)
                throw state.cause
            w2_2.o(state)
        }
    }
}

/**
 * Truncates toward zero rather than rounding: 2.9f gives "2" and -2.9f gives "-2".
 */
fun Float.formatFloatAsInt() = String.format(Locale.US, "%d", this.toInt())
