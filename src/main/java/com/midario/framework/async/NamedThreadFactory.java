/*
 * Creates threads named "MyAsyncTask #1", "#2" and so on; the atomic counter keeps names unique
 * per factory even when several threads call it.
 */
package com.midario.framework.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCount;

    NamedThreadFactory() {
        this.threadCount = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "MyAsyncTask #" + threadCount.getAndIncrement());
    }
}
