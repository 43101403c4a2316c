package com.xiaomi.platform.base;

import android.os.Bundle;

/**
 * Base class of inner audio record implements.
 */
public abstract class InnerAudioRecordBaseImpl {

  /**
   * Start internal sound recording. Implementations need to finish recording preparation here.
   */
  public abstract void start();

  /**
   * Stop internal sound recording.
   */
  public abstract void stop();

  /**
   * Read internal sound buffer.
   *
   * @param audioData data store address
   * @param readSize  length to read
   * @return bundle with the read result
   */
  public abstract Bundle read(byte[] audioData, int readSize);
}
