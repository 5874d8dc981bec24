package com.daldato.library.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.daldato.library.dxbase.DXBConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 通用线程池
 */
public class ThreadPool {
    private static ExecutorService sPool = null;

    /**
     * 初始化一个对应的scheduled线程池
     */
    private static ScheduledThreadPoolExecutor scheduledPool = new ScheduledThreadPoolExecutor(1);
    private static Handler sUiHandler = null;
    private static HandlerThread sHandlerThread = null;
    private static Handler sWorkerHandler = null;

    private static final int CPU_CORES = Runtime.getRuntime().availableProcessors();

    private static boolean mInited = false;

    public static Future<?> runOnPool(Runnable task) {

        if (DXBConfig.IS_DEBUG) {
            return sPool.submit(new ShowExceptionRunnable(task));
        } else {
            return sPool.submit(task);
        }

    }

    public static void runOnUi(Runnable task) {

        if (DXBConfig.IS_DEBUG) {
            sUiHandler.post(new ShowExceptionRunnable(task));
        } else {
            sUiHandler.post(task);
        }
    }

    public static void runOnWorker(Runnable task) {

        if (DXBConfig.IS_DEBUG) {
            sWorkerHandler.post(new ShowExceptionRunnable(task));
        } else {
            sWorkerHandler.post(task);
        }
    }

    public static void postOnWorkerDelayed(Runnable task, int delay) {

        if (DXBConfig.IS_DEBUG) {
            sWorkerHandler.postDelayed(new ShowExceptionRunnable(task), delay);
        } else {
            sWorkerHandler.postDelayed(task, delay);
        }
    }

    public static Looper getWorkerLooper() {
        return sHandlerThread.getLooper();
    }

    public static Handler getWorkerHandler() {
        return sWorkerHandler;
    }

    public static ScheduledFuture<?> schedule(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        if (DXBConfig.IS_DEBUG) {
            return scheduledPool.scheduleAtFixedRate(new ShowExceptionRunnable(command), initialDelay, delay, unit);
        } else {
            return scheduledPool.scheduleAtFixedRate(command, initialDelay, delay, unit);
        }
    }

    public static void startup() {
        if (mInited) {
            return;
        }

        ThreadFactory factory = new ThreadFactory() {

            int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                count++;
                Thread t = new Thread(r, "generic-pool-" + count);
                t.setDaemon(false);
                t.setPriority(3);
                return t;
            }
        };

        int totalThreads = CPU_CORES * 4;
        sPool = new ThreadPoolExecutor(0, totalThreads, 60, TimeUnit.SECONDS, new
                LinkedBlockingQueue<Runnable>(totalThreads), factory, mRejectedHandler);
        sUiHandler = new Handler(Looper.getMainLooper());

        sHandlerThread = new HandlerThread("internal");
        sHandlerThread.setPriority(4);
        sHandlerThread.start();

        sWorkerHandler = new Handler(sHandlerThread.getLooper());

        mInited = true;
    }

    public static void shutdown() {

        sPool.shutdown();

    }

    private static RejectedExecutionHandler mRejectedHandler = new RejectedExecutionHandler() {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                executor.getQueue().put(r);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
}
