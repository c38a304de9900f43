/*
 * Provides one process-wide fixed thread pool, created when the class loads and sized at four
 * threads per available processor (32 threads on 8 cores). Tasks beyond that wait in the pool's
 * queue.
 */
package com.hc.wanlian.client.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @description 线程池 
 *  
 */
public class TaskExecutor {

	private static final TaskExecutor instance = new TaskExecutor();

	/**
	 * 
	 * 线程池大小固定为CPU核数的4倍
	 *
	 */
	private TaskExecutor() {
		this.threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 4);
	}

	public static TaskExecutor getInstance() {
		return instance;
	}

	private ExecutorService threadPool;

	public void execute(Runnable runnable) {
	    
		threadPool.execute(runnable);
	}
}
