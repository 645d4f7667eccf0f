/*
 * Counts down a shared CountDownLatch once per completion callback, which releases any waiting
 * thread when the count reaches zero. The event argument is ignored.
 */
package com.milafen.kmb;

import java.util.concurrent.CountDownLatch;

public final class LatchReleaseListener {
    public final CountDownLatch latch;
    public LatchReleaseListener(CountDownLatch latch) {
        this.latch = latch;
    }
    public void onComplete(Object completionEvent) {
        latch.countDown();
    }
}
