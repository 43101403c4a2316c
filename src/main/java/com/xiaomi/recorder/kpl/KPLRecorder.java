/*
 * Sends recording triggers to savers and stores each finished clip. A customer trigger gets its
 * own PipelineSaver, which is kept in mSaverHashMap, given the recorder's media formats and
 * started with this recorder as its callback. Any other trigger goes to the shared
 * mSharkTimeSaver. When a saver reports back, dataSavedDone stops it and drops it if it is in the
 * map, inserts the entity through DiscoveryHelper and, for end triggers, signals match completion
 * to MachineLearningManager.
 */
package com.xiaomi.recorder.kpl;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Surface;

import com.xiaomi.entity.VideoInfoEntity;
import com.xiaomi.migameservice.ml.MachineLearningManager;
import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.recorder.base.BaseRecorder;
import com.xiaomi.recorder.base.BaseSaver;
import com.xiaomi.recorder.glec.EglBase;
import com.xiaomi.recorder.pipeline.PipelineSaver;
import com.xiaomi.recorder.utils.RecorderConfig;

import java.util.HashMap;

import miui.media.MiuiAudioPlaybackRecorder;

public class KPLRecorder extends BaseRecorder {

    /**
     * Holds the per-trigger savers keyed by their hashCode, so dataSavedDone can find and remove
     * the one that reported. The shared mSharkTimeSaver is never put here.
     */
    protected HashMap<Integer, BaseSaver> mSaverHashMap = new HashMap<>();

    /**
     * 按配置创建 EGL 上下文，未开启额外 EGL 时返回 null
     *
     * @param width   surface 的宽
     * @param height  surface 的高
     */
    @Override
    protected EglBase createEglContext(Context context, RecorderConfig config,
                                       Surface surface, int width, int height, int flags) {
        // For any config that passed ensureConfig this returns null, because ensureConfig throws
        // when extra EGL is enabled.
        if (config.isExtraEglEnalbe()) {
            return new EglBase(context, surface, width, height, flags);
        } else {
            return null;
        }
    }

    /**
     * 触发录屏
     */
    @Override
    public void triggerRecorder(TriggerParams params,
                                StatusBoardSnapShoot snapShoot) {
        if (params.type == TriggerParams.TriggerType.CUSTOMER_TRIGGER) {
            // Each customer trigger gets a new saver with zero limits, so several clips can be
            // recording at the same time.
            BaseSaver saver = new PipelineSaver(0, 0);
            mSaverHashMap.put(saver.hashCode(), saver);

            Log.d(getTag(), "triggerRecorder : " + mSaverHashMap.size());

            // The formats are copied before triggerRecord, so the saver already holds them when it
            // starts.
            for (String str : getMediaFmtHashMap().keySet()) {
                saver.addMediaFormat(str, getMediaFmtHashMap().get(str));
            }

            saver.triggerRecord(params, snapShoot, this);
        } else {
            // All non-customer triggers share one saver. If it is absent, the trigger is only
            // logged and then dropped.
            if (mSharkTimeSaver != null) {
                Log.i(getTag(), "triggerRecorder");
                mSharkTimeSaver.triggerRecord(params, snapShoot, this);
            } else {
                Log.i(getTag(), "triggerRecorder fail with mSharkTimeSaver is null ");
            }
        }
    }

    /**
     * 创建Saver
     */
    @Override
    protected BaseSaver createSaver(RecorderConfig config) {
        return new KPLSaver();
    }

    /**
     * 配置检查
     */
    @Override
    protected RecorderConfig ensureConfig(RecorderConfig configure) {
        Log.d(getTag(), "configure = " + configure);
        if (!configure.isVideoRecordEnable())
            throw new IllegalArgumentException(" for KPL the bVideoRecordEnable be true");

        if (configure.isExtraEglEnalbe())
            throw new IllegalArgumentException(" for KPL the bExtraEglEnable is not ready");
        return configure;
    }

    /**
     * 保存录屏Entity到 Discovery
     *
     * @param entity
     */
    @Override
    public void dataSavedDone(BaseSaver saver, VideoInfoEntity entity) {
        Log.d(getTag(), "save done : " + entity);
        // Locked because onDestroy clears the same map. A saver that is not in the map, such as
        // the shared one, is not stopped here.
        synchronized (mSaverHashMap) {
            if (mSaverHashMap.containsKey(saver.hashCode())) {
                saver.stop();
                mSaverHashMap.remove(saver.hashCode());
            }
        }
        DiscoveryHelper.insertVideoInfo(mContext, entity);

        // The entity stores the trigger type as an ordinal, which is why the check compares
        // against END_TRIGGER.ordinal().
        if (entity.getTrigger_type() == TriggerParams.TriggerType.END_TRIGGER.ordinal()) {
            MachineLearningManager.getInstance().matchCompletedCallback();
        }
    }

    @Override
    public void onDestroy() {
        // Stops every per-trigger saver and empties the map before the shared saver and the base
        // class are torn down.
        synchronized (mSaverHashMap) {
            for (Integer key : mSaverHashMap.keySet()) {
                mSaverHashMap.get(key).stop();
            }
            mSaverHashMap.clear();
        }

        if (mSharkTimeSaver != null) {
            mSharkTimeSaver.stop();
        }
        super.onDestroy();
    }

    @Override
    public void triggerStopRecorder() {
        if (mSharkTimeSaver != null) {
            mSharkTimeSaver.stop();
        }
    }

    public KPLRecorder(DisplayManager displayManager, Context context, RecorderConfig configure, String gamingPkg,
                       MiuiAudioPlaybackRecorder mAudioRecorder, int flags) {
        super(displayManager, context, configure, gamingPkg, mAudioRecorder, flags);
    }

    public KPLRecorder(DisplayManager displayManager, Context context, RecorderConfig configure, String gamingPkg) {
        super(displayManager, context, configure, gamingPkg);
    }

    protected final String DISCOVERY_PACKAGE = "com.blackshark.discovery";


}
