/*
 * Runs commands one at a time. enqueue adds a Runnable to a concurrent queue, and drainQueue posts
 * the head of the queue to a dedicated HandlerThread only while busy is false. The head is peeked
 * and not removed, so retryOrDisconnect can clear busy and post the same command again. After the
 * retry limit is reached, it reports failure to the RetryFailureListener instead.
 */
package com.milafen.kmbapi.eldCommunication.ixlanor

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import command.RetryFailureListener
import java.util.concurrent.ConcurrentLinkedQueue

class CommandQueueManager
    (ixlanorService: RetryFailureListener) {
    companion object {
        @Volatile
        @JvmStatic
        var instance: CommandQueueManager? = null
    }

    @Volatile
    var busy: Boolean = false

    private val connection: RetryFailureListener = ixlanorService
    val commandQueue: ConcurrentLinkedQueue<Runnable> = ConcurrentLinkedQueue<Runnable>()
    @Volatile
    lateinit var handlerThread: HandlerThread
    @Volatile
    private lateinit var handler : Handler

    var retryCount = 0

    init {
        handlerThread = HandlerThread("CommandQueueHandlerThread")
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    fun enqueue(command : Runnable): Boolean {
        val success = commandQueue.add(command)
        if (success){
            drainQueue()
        } else {
            Log.d("CommandQueueManager", "Could not add command to queue")
        }
        return success
    }

    fun drainQueue() {
        // Locking on this, which retryOrDisconnect also uses, makes the check and set of busy
        // atomic, so two concurrent enqueue calls cannot post two commands.
        synchronized(this) {
            if (!busy) {
                // peek leaves the command at the head, so a retry runs that same command again.
                val command = commandQueue.peek()
                if (command != null) {
                    busy = true
                    val task = Runnable { command.run() }
                    postToHandler(task)
                }
            }
        }
    }

    fun retryOrDisconnect() {
        synchronized(this) {
            Log.d("CommandQueueManager", "Retry attempt number: $retryCount")
            // The post-increment compares the old value: counts 0, 1 and 2 lead to a retry, and
            // the fourth call, at count 3, calls onRetryFailure.
            if (retryCount++ < 3) {
                busy = false
                drainQueue()
            } else {
                Log.d("CommandQueueManager", "Reached maximum number of retries. Disconnecting from the Device.")
                connection.onRetryFailure()
            }
        }
    }

    private fun postToHandler(task: Runnable) {
        // If the thread has quit, a new thread and handler replace it before posting. The loop
        // then polls every 10 ms and gives up after about one second.
        if (!handlerThread.isAlive) {
            Log.d("CommandQueueManager", "Restart Handler Thread ")
            handlerThread = HandlerThread("CommandQueueHandlerThread").apply {
                start()
            }
            handler = Handler(handlerThread.looper)

            val startTime = System.currentTimeMillis()
            while (!handlerThread.isAlive) {
                if (System.currentTimeMillis() - startTime > 1000) {
                    Log.e("CommandQueueManager", "Timeout waiting for HandlerThread to become alive")
                    break
                }
                Thread.sleep(10)
            }
        }

        handler.post(task)
    }
}
