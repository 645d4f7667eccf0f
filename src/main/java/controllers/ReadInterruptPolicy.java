package controllers;

/**
 * Decides whether a history read stops before its next batch (HistoryReadThread checks it when the
 * read-interrupt feature is on): the read stops when its thread has been interrupted.
 */
public final class ReadInterruptPolicy {

    private ReadInterruptPolicy() {
    }

    public static boolean shouldInterrupt() {
        return Thread.currentThread().isInterrupted();
    }
}
