/*
 * Saves one clip per trigger. triggerRecord takes the before, after and interval spans from the
 * trigger parameters, creates the output file, fills a VideoInfoEntity from the status snapshot
 * and then starts the saver. A trigger is accepted only while no callback is pending. If the file
 * cannot be created, the saver is reset and nothing starts.
 */
package com.xiaomi.recorder.pipeline;

import android.util.Log;

import com.xiaomi.entity.VideoInfoEntity;
import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.recorder.base.BaseSaver;
import com.xiaomi.recorder.base.FlexibleSaver;

import java.io.File;

public class PipelineSaver extends FlexibleSaver {
	private final static String TAG = PipelineSaver.class.getSimpleName();
	private final static long FREE_DEFAULT_RECORD_FORMER = 7000;
	private final static long FREE_DEFAULT_RECORD_NEXT = 3000;
	private final static long FREE_DEFAULT_RECORD_INTERVAL = 0;

	public PipelineSaver(long maxInterval, long maxFormer) {
		super(maxInterval, maxFormer);
		mRecordFormerMs = FREE_DEFAULT_RECORD_FORMER;
		mRecordNextMs = FREE_DEFAULT_RECORD_NEXT;
		mRecordIntervalMs = FREE_DEFAULT_RECORD_INTERVAL;
		reset();
	}

	@Override
	public void triggerRecord(TriggerParams params, StatusBoardSnapShoot statusObject, BaseSaver.SaveDoneCallback
			callback) {
		// Under the lock that run() holds while it closes the clip and resets, so a trigger never
		// lands between the two.
		synchronized (mMutex) {
		// A non-null mCallback means a trigger is already in progress, so any further trigger is
		// ignored while it stays set.
		if (params == null || mCallback != null) {
			return;
		}

		mCallback = callback;

		bFoundKeyFrame = false;

		mRecordFormerMs = params.former;
		mRecordNextMs = params.next;
		mRecordIntervalMs = params.interval;

		mRecordTriggerTime = System.currentTimeMillis();

		// The end time is the trigger time plus the after span plus the interval. For example, a
		// trigger at T with next 3000 and interval 0 stops recording at T + 3000.
		mRecordEndTime = mRecordTriggerTime + mRecordNextMs + mRecordIntervalMs;

		String fileName = getEntityFileName(statusObject);
		File videoFile = createVideoFile(statusObject);
		if (videoFile == null) {
			Log.e(TAG(), "create video file is null : md5 = " + statusObject.match_md5 + ", file = " + fileName);
			reset();
			return;
		}
		String video_file = videoFile.getAbsolutePath();

		mEntity = new VideoInfoEntity();

		/*
		 * 设置录屏信息
		 */
		mEntity.setFile_name(fileName);
		mEntity.setFile_path(video_file);
		mEntity.setMatch_md5(statusObject.match_md5);
		mEntity.setGame_type(statusObject.game_type);
		mEntity.setKill_number(statusObject.kill_number);
		mEntity.setTotal_number(statusObject.total_number);
		// Holds the current epoch milliseconds as a string.
		mEntity.setShark_trigger(String.valueOf(System.currentTimeMillis()));
		// Stored as an ordinal, which KPLRecorder compares with END_TRIGGER.ordinal().
		mEntity.setTrigger_type(params.type.ordinal());


		start();

		Log.i(TAG, "triggerRecord - " + this);
		}
	}


	@Override
	public String toString() {
		return "PipelineSaver : 0x" + Integer.toHexString(hashCode())
				+ ", mRecordBarrierTime = " + mRecordBarrierTime
				+ ", mRecordEndTime = " + mRecordEndTime
				+ " : " + mEntity;
	}
}
