/*
 * Accepts synthesis requests and starts each one on a lazily built executor as an AsyncTask.
 * Running tasks are tracked in a deque guarded by this object's lock. A request is refused rather
 * than queued when maxRequests tasks are already running. Each worker thread owns one native TTS
 * instance in sTtsHandle, created and deleted by the executor's route hooks. After each task the
 * executor calls finished, which drops the task and reports its ResultCode to the listeners.
 */
package com.xiaomi.ai.local.tts;

import com.xiaomi.ai.local.JniTts;
import com.xiaomi.ai.local.TtsEngineController;
import com.xiaomi.ai.local.tts.executor.RoutePoolExecutor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Dispatcher {

  /**
   * Cap on concurrent tasks; with the default of 2, a third enqueue while two are running gets
   * OVER_LIMIT.
   */
  private int maxRequests = 2;
  private long keepAliveTime = 60;
  private TtsEngineController.Config mConfig;
  private TaskListener taskListener;

  public interface TaskListener {

    void onTaskStart(Request request);

    void onTaskFinished(Request request);
  }

  public Dispatcher() {
  }

  /**
   * The no-arg constructor leaves mConfig null, and with a null config each task keeps its own
   * options over the TtsOptions defaults.
   */
  public Dispatcher(int maxRequests, long keepAliveTime,
      TtsEngineController.Config ttsOptions) {
    this.maxRequests = maxRequests;
    this.keepAliveTime = keepAliveTime;
    this.mConfig = ttsOptions;
  }

  /**
   * Executor service for real calls to happen on.
   */
  public ExecutorService executorService;

  /**
   * Running asynchronous calls. Includes canceled calls that haven't finished yet.
   */
  private final Deque<AsyncTask> runningAsyncTasks = new ArrayDeque<>();

  /**
   * Leaves maxRequests at 2, keepAliveTime at 60 and mConfig null. The given executor replaces the
   * lazily built one, so its threads get no native handle from the hooks below.
   */
  public Dispatcher(ExecutorService executorService) {
    this.executorService = executorService;
  }

  /**
   * Per-thread native handle; AsyncTask reads it on the worker thread.
   */
  static final ThreadLocal<Long> sTtsHandle = new ThreadLocal<>();

  public synchronized ExecutorService executorService() {
    if (executorService == null) {
      executorService = new RoutePoolExecutor(0, Integer.MAX_VALUE, keepAliveTime,
          TimeUnit.SECONDS, new SynchronousQueue<>(),
          threadFactory("TTS Executor", false)) {
        @Override
        protected void beforeRouteExecute(Thread t) {
          // A thread that already holds a handle is rejected, so each thread has at most one
          // native instance.
          if (sTtsHandle.get() != null) {
            throw new RuntimeException("Only one tts may be created per thread");
          } else {
            sTtsHandle.set(JniTts.createTtsInstance());
          }
        }

        @Override
        protected void afterRouteExecute(Thread t) {
          JniTts.deleteTtsInstance(sTtsHandle.get());
        }

        @Override
        protected void afterTaskExecute(Runnable r) {
          super.afterTaskExecute(r);
          if (r instanceof AsyncTask) {
            // Frees the running slot and sends the result only after run has stored it.
            finished((AsyncTask) r);
          }
        }
      };
    }
    return executorService;
  }

  public static ThreadFactory threadFactory(final String name, final boolean daemon) {
    final AtomicInteger poolNumber = new AtomicInteger(1);
    return new ThreadFactory() {
      @Override
      public Thread newThread(Runnable runnable) {
        // Names threads "TTS Executor-1", "TTS Executor-2" and so on; the counter belongs to each
        // factory.
        Thread result = new Thread(runnable, name + "-" + poolNumber.getAndIncrement());
        result.setDaemon(daemon);
        return result;
      }
    };
  }

  public synchronized void cancelAll() {
    for (AsyncTask task : runningAsyncTasks) {
      // Only sets cancel flags; each task sees the flag at its start or in its next data callback.
      this.cancel(task.request);
    }
  }

  public synchronized void cancel(Request request) {
    if (request == null) {
      return;
    }
    SmartLog.i(Constants.TAG, "cancel: " + request);
    request.setCanceled(true);
  }


  synchronized void finished(AsyncTask task) {
    SmartLog.i(Constants.TAG, "finished: " + task.request.getText());
    finished(runningAsyncTasks, task);
  }

  /**
   * Removes the finished task and reports its result to the listeners.
   */
  private void finished(Deque<AsyncTask> calls, AsyncTask task) {
    // Reentrant, since the synchronized caller already holds this lock.
    synchronized (Dispatcher.this) {
      calls.remove(task);
      // Every stored code goes through onError, OK included, and a task canceled before running
      // reports CANCEL here too.
      if (task != null && task.request != null
          && task.request.getListener() != null
          && task.request.getResultCode() != null) {
        task.request.getListener().onError(task.request.getResultCode().getCode(),
            task.request.getResultCode().getMsg());
      }
      if (task != null && taskListener != null) {
        taskListener.onTaskFinished(task.request);
      }
    }
  }

  public synchronized void enqueue(Request request) {
      SmartLog.i(Constants.TAG, "enqueue: " + request.getText());
      // A request canceled before enqueue gets CANCEL at once and never starts a task.
      if (request.isCanceled()) {
        if (request.getListener() != null) {
          request.getListener().onError(ResultCode.CANCEL.getCode(), ResultCode.CANCEL.getMsg());
        }
        return;
      }

      if (getRunningTasks() < maxRequests) {
        AsyncTask task = new AsyncTask(request, mConfig);
        // Added before execute while this lock is held, so finished, called from the worker,
        // always finds it in the deque.
        runningAsyncTasks.add(task);
        if (taskListener != null) {
          taskListener.onTaskStart(request);
        }
        executorService().execute(task);
      } else {
        if (request.getListener() != null) {
          request.getListener()
              .onError(ResultCode.OVER_LIMIT.getCode(), ResultCode.OVER_LIMIT.getMsg());
        }
      }
  }

  public synchronized int getRunningTasks() {
    return runningAsyncTasks.size();
  }

  public void setTaskListener(
      TaskListener taskListener) {
    this.taskListener = taskListener;
  }
}
