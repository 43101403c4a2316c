/*
 * Sends triggers to savers the same way KPLRecorder does, except that end triggers on the shared
 * saver report to saveEndRecordCallback. That callback stores the clip and signals match
 * completion without touching mSaverHashMap. When bit 1 of the enable flags is set, each incoming
 * audio block is also copied into three rotating 96000-byte windows, and the last fifth of each
 * window is duplicated at the start of the next. The original block is then handed to the base
 * class. A shared saver is created only when bit 2 is set, and no EGL context is ever created.
 */
package com.xiaomi.recorder.pubg;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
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

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

import miui.media.MiuiAudioPlaybackRecorder;

public class PUBGRecorder extends BaseRecorder {

	private final static String TAG = PUBGRecorder.class.getSimpleName();
	private final boolean DEBUG_DUMP_DATA = false;
	private FileOutputStream mFileOutputStream;
	private String mFileName;

	/**
	 * Per-trigger savers for customer triggers, keyed by hashCode so dataSavedDone can find them
	 * again.
	 */
	private HashMap<Integer, BaseSaver> mSaverHashMap = new HashMap<>();

	/**
	 * 音频/Video 缓存循环数组
	 */
	// 需要新保存窗口的buffer index
	private int mAudioCacheIndex = 0;
	// 最大通道数
	private final int AUDIO_CACHE_BUFFERS_COUNT = 3;
	// buffer容量
	private final static int AUDIO_BUFFER_CAPACITY = 96000;
	/**
	 * The overlap is 19200 bytes. Once a window passes byte 76800, incoming data is also written
	 * to the next window.
	 */
	private final static int OVERLAP_BYTES = AUDIO_BUFFER_CAPACITY / 5;
	private long lastBufferTime = System.currentTimeMillis();
	// 三个用于缓存窗口的buffer数组
	private ByteBuffer[] mAudioCache;

	public PUBGRecorder(DisplayManager displayManager, Context context, RecorderConfig configure, String gamingPkg,
	                    MiuiAudioPlaybackRecorder mAudioRecorder, int flags) {
		super(displayManager, context, configure, gamingPkg, mAudioRecorder, flags);
		mAudioCache = new ByteBuffer[AUDIO_CACHE_BUFFERS_COUNT];
		for (int i = 0; i < AUDIO_CACHE_BUFFERS_COUNT; i++) {
			mAudioCache[i] = ByteBuffer.allocate(AUDIO_BUFFER_CAPACITY);
		}
	}

	public PUBGRecorder(DisplayManager displayManager, Context context, RecorderConfig configure, String gamingPkg) {
		super(displayManager, context, configure, gamingPkg);
		mAudioCache = new ByteBuffer[AUDIO_CACHE_BUFFERS_COUNT];
		for (int i = 0; i < AUDIO_CACHE_BUFFERS_COUNT; i++) {
			mAudioCache[i] = ByteBuffer.allocate(AUDIO_BUFFER_CAPACITY);
		}
	}

	@Override
	protected EglBase createEglContext(Context context, RecorderConfig config,
	                                   Surface surface, int width, int height, int flags) {
		return null;
	}

	@Override
	protected BaseSaver createSaver(RecorderConfig config) {
		// Needs bit 2 of the enable flags; the audio window cache is controlled separately by bit
		// 1.
		if ((config.getEnableFlags() & 2) != 0)
			return new PUBGSaver();
		else
			return null;
	}

	@Override
	protected RecorderConfig ensureConfig(RecorderConfig configure) {
		Log.d(TAG, "configure " + configure);
		return configure;
	}

	/*
	 * @see
	 * com.xiaomi.recorder.base.BaseRecorder#processInputAudioData(byte[],
	 * int)
	 */
	@Override
	protected byte[] processInputAudioData(byte[] data, int size) {
		// Only non-empty blocks are cached. The data reaches super.processInputAudioData whether
		// or not it was cached.
		if ((getConfig().getEnableFlags() & 1) != 0 &&
				size > 0) {
			CreateDebugFile(data);
			addToAudioCacheAndCheck(data);
		}

		return super.processInputAudioData(data, size);
	}

	private void CreateDebugFile(byte[] data) {
	}

	private void resetAudioCache() {
		// Clears the position and limit of all three windows and starts filling again at window 0.
		for (int i = 0; i < AUDIO_CACHE_BUFFERS_COUNT; i++) {
			((Buffer) mAudioCache[i]).clear();
		}
		mAudioCacheIndex = 0;
	}

	/** {@inheritDoc} */
	@Override
	public void triggerRecorder(TriggerParams params,
	                            StatusBoardSnapShoot snapShoot) {
		if (params.type == TriggerParams.TriggerType.CUSTOMER_TRIGGER) {
			BaseSaver saver = new PipelineSaver(0, 0);
			mSaverHashMap.put(saver.hashCode(), saver);

			for (String key : getMediaFmtHashMap().keySet()) {
				saver.addMediaFormat(key, getMediaFmtHashMap().get(key));
			}

			saver.triggerRecord(params, snapShoot, this);
		} else {
			if (mSharkTimeSaver != null) {
				// End triggers report to saveEndRecordCallback so that match completion is
				// signalled there. Other trigger types report to this recorder's dataSavedDone.
				if (params.type == TriggerParams.TriggerType.END_TRIGGER) {
					Log.d(TAG, "[triggerEnd] triggerEndRecord");
					mSharkTimeSaver.triggerRecord(params, snapShoot, saveEndRecordCallback);
				} else {
					mSharkTimeSaver.triggerRecord(params, snapShoot, this);
				}
			}
		}
	}


	/**
	 * 添加音频数据到循环缓冲区
	 */
	private void addToAudioCacheAndCheck(byte[] data) {
		// Worked example with the 76800-byte threshold: at position 76000 with 2000 bytes, the
		// last 1200 bytes (from offset 800) go to the next window and all 2000 go to this one. At
		// position 95000 with 2000 bytes, all 2000 go to the next window and only the first 1000
		// fill this one, which is then flipped before the index advances.
		int current_audio_position = mAudioCache[mAudioCacheIndex].position();
		int OverlapStart = AUDIO_BUFFER_CAPACITY - OVERLAP_BYTES;
		int OverlapStartRest = current_audio_position + data.length;
		int next_index = (mAudioCacheIndex + 1) % AUDIO_CACHE_BUFFERS_COUNT;
		// Bytes past the threshold are copied into the next window, so each window begins with the
		// tail of the previous one.
		if (OverlapStartRest >= OverlapStart) {
			// 已过重叠阈值线，下一个窗口需要填充数据
			if (current_audio_position >= OverlapStart) {
				mAudioCache[next_index].put(data);
			} else {
				mAudioCache[next_index].put(data, OverlapStart - current_audio_position,
						data.length + current_audio_position - OverlapStart);
			}
		}
		if (OverlapStartRest < AUDIO_BUFFER_CAPACITY) {
			// 没有超出当前窗口上限
			mAudioCache[mAudioCacheIndex].put(data);
		} else {
			// 填满了当前窗口
			mAudioCache[mAudioCacheIndex].put(data, 0, AUDIO_BUFFER_CAPACITY - current_audio_position);
			lastBufferTime = System.currentTimeMillis();
			// buffer准备完成，切换通道
			((Buffer) mAudioCache[mAudioCacheIndex]).flip();
			// The next window already holds the overlap bytes, so filling continues after them.
			mAudioCacheIndex = next_index;
		}
	}

	/**
	 * 保存录屏Entity
	 *
	 * @param entity
	 */
	@Override
	public void dataSavedDone(BaseSaver saver, VideoInfoEntity entity) {
		Log.d(getTag(), "save done : " + entity);

		// Locked because onDestroy iterates over the same map. Savers that are not in it, such as
		// the shared one, are not stopped here.
		synchronized (mSaverHashMap) {
			if (mSaverHashMap.containsKey(saver.hashCode())) {
				saver.stop();
				mSaverHashMap.remove(saver.hashCode());
			}
		}
		// Unlike KPLRecorder, match completion is not signalled here; for end triggers it comes
		// through saveEndRecordCallback.
		DiscoveryHelper.insertVideoInfo(mContext, entity);
	}

	/**
	 * Completion callback used only for end triggers on the shared saver. It stores the entity and
	 * signals match completion without a map lookup, since that saver is never in mSaverHashMap.
	 */
	private BaseSaver.SaveDoneCallback saveEndRecordCallback = new BaseSaver.SaveDoneCallback() {
		@Override
		public void dataSavedDone(BaseSaver saver, VideoInfoEntity entity) {
			Log.d(TAG, "[triggerEnd] dataSavedDone");
			DiscoveryHelper.insertVideoInfo(mContext, entity);
			Log.d(TAG, "[triggerEnd] matchCompletedCallback");
			MachineLearningManager.getInstance().matchCompletedCallback();
		}
	};

	@Override
	public void onDestroy() {

		synchronized (mSaverHashMap) {
			for (Integer key : mSaverHashMap.keySet()) {
				mSaverHashMap.get(key).stop();
			}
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

	private Handler mHandler = new Handler();

	protected final String DISCOVERY_PACKAGE = "com.blackshark.discovery";
}
