package command

/**
 * Told when a queued device command has failed its last retry (CommandQueueManager.retryOrDisconnect).
 */
fun interface RetryFailureListener {
    fun onRetryFailure()
}
