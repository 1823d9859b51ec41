/*
 * Holds one static single-thread pool for the whole app. startPool must run before runInPool or
 * shutdownPool, because tpe stays null until then.
 */
package com.pelmelio.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {

	private static ExecutorService tpe;
	private static int poolSize = 1;
	private static int livetime = 30*60*1000;//30分钟
	
	public static void runInPool(Runnable runnable){
		tpe.execute(runnable);
	}
	
	public static void shutdownPool(){
		tpe.shutdown();
	}
	
	public static void startPool(){
		tpe = Executors.newFixedThreadPool(poolSize);
	}
	
}
