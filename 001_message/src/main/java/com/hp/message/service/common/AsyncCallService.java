/*
 * Schedules one-shot delayed tasks on a single-thread scheduler owned by this bean and stops it
 * when the context closes.
 */
package com.hp.message.service.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.springframework.stereotype.Service;

/**
 * Runs delayed tasks on the SDK's own scheduled executor.
 */
@Service
public class AsyncCallService {

    /**
     * One thread, so delayed tasks run one at a time and a slow task holds up the next.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    public ScheduledFuture addDelayTask(Runnable task, long delay, TimeUnit unit) {
        return executor.schedule(task, delay, unit);
    }

    @PreDestroy
    private void destory() {
        // shutdownNow drops tasks not yet run and interrupts a running one.
        executor.shutdownNow();
    }
}
