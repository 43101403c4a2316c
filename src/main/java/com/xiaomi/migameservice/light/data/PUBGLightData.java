/*
 * Mutable holder for one PUBG light event: mode, kill count, millisecond timestamp and a direction
 * code. The shorter constructors fill direction with DIRECTION_NONE and, when no time is given,
 * the current clock. PUBGLightImpl builds a new instance from each incoming one and keeps the
 * latest in a single object that copyFromOther overwrites in place.
 */
package com.xiaomi.migameservice.light.data;

public class PUBGLightData extends LightData {
	/**
	 * Non-zero directions are distinct powers of two, each in its own bit, so DIRECTION_LEFT |
	 * DIRECTION_TOP is 5 and either can be tested with &; DIRECTION_NONE sets no bit.
	 */
	public static final int DIRECTION_NONE = 0;
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_TOP = 4;
	public static final int DIRECTION_BOTTON = 8;
	public static final int DIRECTION_MIDDLE = 16;

	private int mMode;
	private int mKill;
	private Long mTime;
	private int mDirection;

	/**
	 * Time is stored as given; PUBGLightImpl treats 0 as "use the current time".
	 */
	public PUBGLightData(int mode, int kill, Long time) {
		this(mode, kill, time, DIRECTION_NONE);
	}

	public PUBGLightData(int mode, int kill, Long time, int direction) {
		this.mMode = mode;
		this.mKill = kill;
		this.mTime = time;
		this.mDirection = direction;
	}

	public PUBGLightData(int mode, int kill) {
		this(mode, kill, System.currentTimeMillis(), DIRECTION_NONE);
	}

	public PUBGLightData(int mode) {
		this(mode, 0, System.currentTimeMillis(), DIRECTION_NONE);
	}

	public void copyFromOther(PUBGLightData copy) {
		this.mMode = copy.getDataMode();
		this.mKill = copy.getDataKill();
		this.mTime = copy.getDataTime();
		this.mDirection = copy.getDataDirection();
	}

	public void setDataMode(int mode) {
		this.mMode = mode;
	}

	public void setDataKill(int kill) {
		this.mKill = kill;
	}

	public void setDataTime(Long time) {
		this.mTime = time;
	}

	public void setDataDirection(int direction) {
		this.mDirection = direction;
	}

	public int getDataMode() {
		return this.mMode;
	}

	public int getDataKill() {
		return this.mKill;
	}

	public Long getDataTime() {
		return this.mTime;
	}

	public int getDataDirection() {
		return this.mDirection;
	}

	public String toString() {
		return "PUBGLightData( mMode= " + mMode + " mKill= " + mKill
				+ " mTime= " + mTime + " mDirection= " + mDirection + " )";
	}
}
