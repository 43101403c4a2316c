/*
 * Sets up a FlexibleSaver with clip defaults of 7000 ms before the trigger, 3000 ms after and no
 * interval. Its limits are 0 for the interval and 12000 ms for the former span, and reset runs
 * after the defaults are set. toString reports the barrier time, the end time and the entity.
 */
package com.xiaomi.recorder.pubg;

import com.xiaomi.recorder.base.FlexibleSaver;

public class PUBGSaver extends FlexibleSaver {

	private final static String TAG = PUBGSaver.class.getSimpleName();
	private final static long PUBG_DEFAULT_RECORD_FORMER = 7000;
	private final static long PUBG_DEFAULT_RECORD_NEXT = 3000;
	private final static long PUBG_DEFAULT_RECORD_INTERVAL = 0;

	private final static long PUBG_MAX_INTERVAL = 0;
	private final static long PUBG_MAX_FORMER = 12000;

	public PUBGSaver() {
		super(PUBG_MAX_INTERVAL, PUBG_MAX_FORMER);
		mRecordFormerMs = PUBG_DEFAULT_RECORD_FORMER;
		mRecordNextMs = PUBG_DEFAULT_RECORD_NEXT;
		mRecordIntervalMs = PUBG_DEFAULT_RECORD_INTERVAL;
		reset();
	}

	@Override
	public String toString() {
		return "PUBGSaver :"
				+ ", mRecordBarrierTime = " + mRecordBarrierTime
				+ ", mRecordEndTime = " + mRecordEndTime + " : " + mEntity;
	}
}
