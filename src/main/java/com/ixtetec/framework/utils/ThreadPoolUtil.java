/*
 * One shared pool for background work such as AsyncHttpRequest's requests: threads are made as
 * tasks arrive and idle ones are reused.
 */
package com.ixtetec.framework.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
