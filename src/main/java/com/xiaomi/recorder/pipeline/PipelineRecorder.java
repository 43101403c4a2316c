/*
 * A KPLRecorder variant whose shared saver is a PipelineSaver built with interval and former-span
 * limits supplied by the caller. Stopping here stops and clears the per-trigger savers in
 * mSaverHashMap instead of the shared saver. The package reported as being recorded is the gaming
 * package given at construction.
 */
package com.xiaomi.recorder.pipeline;

import android.content.Context;
import android.hardware.display.DisplayManager;

import com.xiaomi.recorder.base.BaseSaver;
import com.xiaomi.recorder.kpl.KPLRecorder;
import com.xiaomi.recorder.utils.RecorderConfig;

import miui.media.MiuiAudioPlaybackRecorder;

public class PipelineRecorder extends KPLRecorder {

    public PipelineRecorder(DisplayManager displayManager, Context context, RecorderConfig configure, String gamingPkg,
                            long recordMaxInterval, long recordMaxFormer, MiuiAudioPlaybackRecorder mAudioRecorder,
                            int flags) {
        super(displayManager, context, configure, gamingPkg, mAudioRecorder, flags);
        mConfigRecordMaxInterval = recordMaxInterval;
        mConfigRecordMaxFormer = recordMaxFormer;
    }

    public PipelineRecorder(DisplayManager displayManager, Context context, RecorderConfig configure, String gamingPkg,
                            long recordMaxInterval, long recordMaxFormer) {
        super(displayManager, context, configure, gamingPkg);
        mConfigRecordMaxInterval = recordMaxInterval;
        mConfigRecordMaxFormer = recordMaxFormer;
    }

    @Override
    protected BaseSaver createSaver(RecorderConfig config) {
        // The limits come from the constructor arguments kept in the two fields below.
        return new PipelineSaver(mConfigRecordMaxInterval, mConfigRecordMaxFormer);
    }

    private long mConfigRecordMaxInterval, mConfigRecordMaxFormer;

    @Override
    public void triggerStopRecorder() {
        // Unlike onDestroy, this leaves mSharkTimeSaver running.
        for (Integer key : mSaverHashMap.keySet()) {
            mSaverHashMap.get(key).stop();
        }
        mSaverHashMap.clear();
    }

    @Override
    public String getCurrentReocrdPkg() {
        return mGamingPkg;
    }
}
