package com.xiaomi.venus.gameaibaselib.base.floatview;

/**
 * Callbacks for a float view's owner: start, the stage point and removal.
 */
public interface HolderViewListener {

    void start();

    void finishStage();

    void finish(BaseFloatView baseFloatView);
}
