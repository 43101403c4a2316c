/*
 * Static logging facade that forwards each level to one pluggable Logger and drops every message
 * while no Logger is set.
 */
package com.xiaomi.ai.local.tts;

/**
 * 日志中心 5 种日志等级 d为调试级 i为普通信息级 w为警告级 e为错误级 v为详细级
 */
public class SmartLog {

  public static final String TAG_AI_SMARTLOG_PRE = "AiSmartLog_";

  /**
   * Shared by the whole process; setLogger(null) silences all levels again.
   */
  private static Logger logger;

  public static void setLogger(Logger logger) {
    SmartLog.logger = logger;
  }

  /**
   * Only returned by isDebug; no log method here checks it.
   */
  public static boolean sDebug = true;

  public static boolean isDebug() {
    return sDebug;
  }

  public static void v(String tag, String msg) {
    if (logger != null) {
      logger.v(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (logger != null) {
      logger.w(tag, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (logger != null) {
      logger.e(tag, msg);
    }
  }

  public static void e(String tag, String msg, Exception e) {
    if (logger != null) {
      logger.e(tag, msg, e);
    }
  }

  public static void i(String tag, String msg) {
    if (logger != null) {
      logger.i(tag, msg);
    }
  }

  public static void d(String tag, String msg) {
    if (logger != null) {
      logger.d(tag, msg);
    }
  }


  /**
   * Implementations receive the tag and message exactly as the callers passed them.
   */
  public interface Logger {

    void v(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Exception e);

    void i(String tag, String msg);

    void d(String tag, String msg);
  }

}
