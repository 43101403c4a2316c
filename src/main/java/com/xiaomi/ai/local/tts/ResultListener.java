/*
 * Receives a task's synthesized audio chunks and its final result code.
 */
package com.xiaomi.ai.local.tts;

public interface ResultListener {
  void onError(int errorCode, String msg);

  void onData(byte[] pcmData, boolean isLast);
}
