/*
 * Sets up a FlexibleSaver with fixed clip defaults: 7000 ms before the trigger, 3000 ms after and
 * a 3000 ms interval. Its limits are 0 for the interval and 7000 ms for the former span, and reset
 * runs after the defaults are set. toString reports the barrier time, the end time and the entity.
 */
package com.xiaomi.recorder.kpl;

import com.xiaomi.recorder.base.FlexibleSaver;

public class KPLSaver extends FlexibleSaver {

	private final static long KPL_DEFAULT_RECORD_FORMER = 7000;
	private final static long KPL_DEFAULT_RECORD_NEXT = 3000;
	private final static long KPL_DEFAULT_RECORD_INTERVAL = 3000;

	private final static long KPL_MAX_INTERVAL = 0;
	private final static long KPL_MAX_FORMER = KPL_DEFAULT_RECORD_FORMER;

	public KPLSaver() {
		super(KPL_MAX_INTERVAL, KPL_MAX_FORMER);
		mRecordFormerMs = KPL_DEFAULT_RECORD_FORMER;
		mRecordNextMs = KPL_DEFAULT_RECORD_NEXT;
		mRecordIntervalMs = KPL_DEFAULT_RECORD_INTERVAL;
		reset();
	}

	@Override
	public String toString() {
		return "KPLSaver : 0x" + Integer.toHexString(hashCode())
				+ ", mRecordBarrierTime = " + mRecordBarrierTime
				+ ", mRecordEndTime = " + mRecordEndTime + ", mEntity : " + mEntity;
	}
}
