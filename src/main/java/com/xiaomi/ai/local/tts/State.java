package com.xiaomi.ai.local.tts;

/**
 * Lifecycle of the engine controller as labelled; nothing in this enum enforces the transitions.
 */
public enum State {
  Created, // new instance
  Initing,
  Idle, // idle and can start running job
  Running, // tts request is running
  Releasing,
  Released
}
