/*
 * Reuses the KPLRecorder recording pipeline and changes only two hooks: it saves through a plain
 * KPLSaver, and when a save finishes it logs the result and stores the video info through
 * DiscoveryHelper using the recorder's context.
 */
package com.xiaomi.recorder.frxy;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;

import com.xiaomi.entity.VideoInfoEntity;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.recorder.base.BaseSaver;
import com.xiaomi.recorder.kpl.KPLRecorder;
import com.xiaomi.recorder.kpl.KPLSaver;
import com.xiaomi.recorder.utils.RecorderConfig;

import miui.media.MiuiAudioPlaybackRecorder;

public class FrxyRecorder extends KPLRecorder {

    public FrxyRecorder(DisplayManager mDisplayManager, Context context, RecorderConfig config, String tag) {
        super(mDisplayManager, context, config, tag);
    }

    public FrxyRecorder(DisplayManager mDisplayManager, Context context, RecorderConfig config, String tag, MiuiAudioPlaybackRecorder miuiAudioPlaybackRecorder, int streamMode) {
        super(mDisplayManager, context, config, tag, miuiAudioPlaybackRecorder, streamMode);
    }

    /**
     * The config argument is ignored; every saver made here is a default KPLSaver.
     */
    @Override
    protected BaseSaver createSaver(RecorderConfig config) {
        return new KPLSaver();
    }

    /**
     * Does not call the superclass version, so logging and the DiscoveryHelper insert are the only
     * completion work done here.
     */
    @Override
    public void dataSavedDone(BaseSaver saver, VideoInfoEntity videoInfoEntity) {
        Log.d(getTag(), "save done" + videoInfoEntity);
        DiscoveryHelper.insertVideoInfo(mContext, videoInfoEntity);
    }
}
