package com.xiaomi.venus.gameaitftlib.bean.errorcache;

/**
 * Stops the auto-pick thread; the message is the toast shown to the player.
 */
public class TftAutoPickErrorStopException extends Exception {
    public TftAutoPickErrorStopException(String msg) {
        super(msg);
    }
}
