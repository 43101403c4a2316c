/*
 * Runs one synthesis request on an executor thread. It merges the dispatcher's config with the
 * request's overrides, configures the native engine whose handle this thread holds in
 * Dispatcher.sTtsHandle, and streams audio chunks to the request's listener. It then stores a
 * ResultCode on the request, which Dispatcher reports after the task ends.
 */
package com.xiaomi.ai.local.tts;

import com.xiaomi.ai.local.JniTts;
import com.xiaomi.ai.local.TtsEngineController;
import com.xiaomi.ai.local.TtsOptions;

class AsyncTask implements Runnable {

    protected Request request;
    protected TtsEngineController.Config config;
    /**
     * Set once synthesis returns, so running the same task again only records CANCEL.
     */
    protected boolean isExecuted = false;

    public AsyncTask(Request request, TtsEngineController.Config config) {
        this.request = request;
        this.config = config;
    }

    /**
     * Reads the current thread's handle, so this must run on a worker thread that was given one.
     */
    protected boolean synthesis(String text, JniTts.SynthesisCallback callback) {
        return JniTts.synthesis(Dispatcher.sTtsHandle.get(), text, callback);
    }

    @Override
    public void run() {
        // A canceled request or a second run skips the engine entirely, and no reset happens on
        // this path.
        if (request.isCanceled() || isExecuted) {
           process(ResultCode.CANCEL);
        } else {
          // Stays NON when synthesis succeeds without a final chunk and without a cancel.
          ResultCode code = ResultCode.NON;
          try {
            TtsOptions options = ParamsUtil.covertConfig(config, request);
            SmartLog.i(Constants.TAG, "createEngine " + options);
            JniTts.createEngine(Dispatcher.sTtsHandle.get(), options);
            // A one-element array lets the anonymous callback update it; it keeps the isEnd flag
            // of the last chunk delivered.
            boolean[] isEndLast = {false};
            long start = System.currentTimeMillis();
            String text = request.getText();

            // Text over 512 chars is cut, so 600 chars become the first 512; a null text throws
            // here and ends as EXCEPTION.
            if (text.length() > Constants.TEXT_LENGTH) {
              text = text.substring(0, Constants.TEXT_LENGTH);
            }

            SmartLog.i(Constants.TAG, "synthesis start: " + text);
            boolean success = synthesis(text, new JniTts.SynthesisCallback() {
              @Override
              public int onData(byte[] data, boolean isEnd) {
                // After a cancel, chunks stop reaching the listener and 1 is returned instead of
                // 0.
                if (request.isCanceled()) {
                  return 1;
                } else {
                  if (request.getListener() != null) {
                    request.getListener().onData(data, isEnd);
                  }
                  isEndLast[0] = isEnd;
                }
                return 0;
              }
            });
            SmartLog.i(
                Constants.TAG, " synthesize time:" + (System.currentTimeMillis() - start));
            isExecuted = true;
            if (success) {
              if (isEndLast[0]) {
                code = ResultCode.OK;
              } else {
                if (request.isCanceled()) {
                  code = ResultCode.CANCEL;
                }
              }
            } else {
              code = ResultCode.FAILURE;
            }
          } catch (Throwable t) {
            t.printStackTrace();
            code = ResultCode.EXCEPTION;
          } finally {
            process(code);
            SmartLog.i(Constants.TAG, "process done:" + code);
            JniTts.resetEngine(Dispatcher.sTtsHandle.get());
          }
        }
    }

    public void process(ResultCode code) {
        request.setResultCode(code);
    }
}
