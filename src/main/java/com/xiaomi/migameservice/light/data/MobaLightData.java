/*
 * Mutable holder for one MOBA light event: mode, kill count, faction and a millisecond timestamp.
 * MobaLightImpl reads it through the getters, and copyFromOther lets a single kept instance be
 * overwritten in place so it can track the last event.
 */
package com.xiaomi.migameservice.light.data;

public class MobaLightData extends LightData {
	private int mMode;
	private int mKill;
	private int mFaction;
	private Long mTime;

	public MobaLightData(int mMode, int mKill, int mFaction, Long mTime) {
		this.mMode = mMode;
		this.mKill = mKill;
		this.mFaction = mFaction;
		this.mTime = mTime;
	}

	public MobaLightData(int mMode, int mKill, int mFaction) {
		this(mMode, mKill, mFaction, System.currentTimeMillis());
	}

	/**
	 * Argument order is (mode, faction), not (mode, kill); kill starts at 0 and the time is the
	 * current clock.
	 */
	public MobaLightData(int mMode, int mFaction) {
		this(mMode, 0, mFaction, System.currentTimeMillis());
	}

	/**
	 * Overwrites all four fields, so the target also takes the source's timestamp.
	 */
	public void copyFromOther(MobaLightData copy) {
		this.mMode = copy.getDataMode();
		this.mKill = copy.getDataKill();
		this.mFaction = copy.getDataFaction();
		this.mTime = copy.getDataTime();
	}

	public void setDataMode(int mode) {
		this.mMode = mode;
	}

	public void setDataKill(int kill) {
		this.mKill = kill;
	}

	public void setDataFaction(int faction) {
		this.mFaction = faction;
	}

	public void setDataTime(Long time) {
		this.mTime = time;
	}

	public int getDataMode() {
		return this.mMode;
	}

	public int getDataKill() {
		return this.mKill;
	}

	public int getDataFaction() {
		return this.mFaction;
	}

	public Long getDataTime() {
		return this.mTime;
	}

	public String toString() {
		return "MobaLightData( mMode= " + mMode + " mKill= " + mKill
				+ " mFaction= " + mFaction + " mTime= " + mTime + " )";
	}
}
