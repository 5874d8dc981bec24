/*
 * Runs background tasks on one lazily created, process-wide ThreadPoolExecutor, and
 * executeRunnable fetches that singleton and hands each Runnable to it.
 */
package com.duapps.ad.base;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ToolboxThreadPool {

	private static ToolboxThreadPool mInstance;
	// 这里决定了 fixed 的值
	private static final int CORE_POOL_SIZE = 5;
	//这里决定了 cache 的值
	private static final int MAXIMUM_POOL_SIZE = 50;
	/**
	 * Idle threads above the five core threads exit after one second.
	 */
	private static final int KEEP_ALIVE = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "TooboxThread #" + mCount.getAndIncrement());
		}
	};
	
	/**
	 * Threads beyond the first five start only once 200 tasks are waiting, and with 50 threads
	 * busy and the queue full, execute throws RejectedExecutionException.
	 */
	private static final int QUEUE_SIZE = 200;
	
	private static final BlockingQueue<Runnable> sPoolWorkQueue =
	    new LinkedBlockingQueue<Runnable>(QUEUE_SIZE);
	
	private ThreadPoolExecutor mThreadPool;
	
	private ToolboxThreadPool() {
		mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
	}

	/**
	 * Synchronized so that concurrent first calls create only one pool.
	 */
	public synchronized static ToolboxThreadPool getInstance() {
		if (mInstance == null) {
			mInstance = new ToolboxThreadPool();
		}
		return mInstance;
	}

	public void execute(Runnable r) {
		mThreadPool.execute(r);
	}

	public static void executeRunnable(Runnable r) {
		getInstance().execute(r);
	}
}
