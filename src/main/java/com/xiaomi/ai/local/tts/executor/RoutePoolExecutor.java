package com.xiaomi.ai.local.tts.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool whose worker threads are "routes": beforeRouteExecute runs on each new worker
 * thread once, before its first task, and afterRouteExecute on that thread when it ends (idle
 * timeout or shutdown). afterTaskExecute gets every task as it was submitted. A task
 * that finds no free thread is rejected with RejectedExecutionException.
 */
public class RoutePoolExecutor extends ThreadPoolExecutor {

  public RoutePoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
      TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    setThreadFactory(new ThreadFactory() {
      @Override
      public Thread newThread(final Runnable worker) {
        final Thread[] route = new Thread[1];
        route[0] = threadFactory.newThread(new Runnable() {
          @Override
          public void run() {
            beforeRouteExecute(route[0]);
            try {
              worker.run();
            } finally {
              afterRouteExecute(route[0]);
            }
          }
        });
        return route[0];
      }
    });
  }

  protected void beforeRouteExecute(Thread t) {
  }

  protected void afterRouteExecute(Thread t) {
  }

  protected void afterTaskExecute(Runnable r) {
  }

  @Override
  protected void afterExecute(Runnable r, Throwable t) {
    super.afterExecute(r, t);
    afterTaskExecute(r);
  }
}
