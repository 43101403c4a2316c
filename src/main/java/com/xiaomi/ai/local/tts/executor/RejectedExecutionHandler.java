/*
 * Callback contract for a command that a RoutePoolExecutor turns away.
 */
package com.xiaomi.ai.local.tts.executor;

public interface RejectedExecutionHandler {
    void rejectedExecution(Runnable command, RoutePoolExecutor exec);
}
