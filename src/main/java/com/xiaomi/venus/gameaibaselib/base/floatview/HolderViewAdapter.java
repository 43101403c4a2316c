/*
 * A HolderViewListener that does nothing, so callers override only the callbacks they need.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview;

public class HolderViewAdapter implements HolderViewListener {
    @Override
    public void start() {

    }

    @Override
    public void finishStage() {

    }

    @Override
    public void finish(BaseFloatView baseFloatView) {

    }
}
