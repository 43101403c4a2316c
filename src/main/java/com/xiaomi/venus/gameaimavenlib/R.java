package com.xiaomi.venus.gameaimavenlib;

public final class R {

  private R() {
  }
}
