/*
 * Audio recorder whose read always returns null and whose start and stop do nothing; it keeps no
 * state.
 */
package com.xiaomi.platform.bsui;

import android.os.Bundle;

import com.xiaomi.platform.base.InnerAudioRecordBaseImpl;

public class BsInnerAudioRecorderImpl extends InnerAudioRecordBaseImpl {
    @Override
    public Bundle read(byte[] audioData, int flag) {
        return null;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
