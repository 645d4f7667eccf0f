package com.milafen.kmb;

import selralin.CompletionEvent;
import selralin.CompletionListener;

import java.util.concurrent.CountDownLatch;

/**
 * Each completion event counts the latch down once, which releases a thread waiting on it.
 */
public final class LatchReleaseListener implements CompletionListener {
    public final CountDownLatch latch;
    public LatchReleaseListener(CountDownLatch latch) {
        this.latch = latch;
    }
    @Override
    public void onComplete(CompletionEvent completionEvent) {
        latch.countDown();
    }
}
