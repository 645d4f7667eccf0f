package app.history;

import logging.Logger;

/** Started on its own thread when a history read has published its last batch. */
public final class HistoryCompletionTask implements Runnable {

    @Override
    public void run() {
        Logger.debug("ReadHistoryThread", "History read complete");
    }
}
