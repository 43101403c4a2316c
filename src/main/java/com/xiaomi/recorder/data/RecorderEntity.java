/*
 * Carries the highlights of one recorded video file: kill count, the time of each trigger, file
 * path, start time, trigger kind, game tag, process name, outcome and a total count. The trigger
 * methods build it up during a recording: each appends a timestamp and sets the trigger kind. It
 * travels between components as a Parcelable, and the Parcel constructor must read fields in the
 * same order writeToParcel writes them.
 */
package com.xiaomi.recorder.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.migameservice.protocol.TriggerParams;

import java.util.ArrayList;

public final class RecorderEntity implements Parcelable {
    private int mKillNumber = 0;
    /**
     * Both kill triggers and the end-scene trigger append here, so the list holds all trigger
     * times, not only kills.
     */
    private ArrayList<Long> mKillingTimeStamp;
    private String mFilePath;
    private long mBeginedTimeStamp;
    /**
     * Stores a TriggerParams.TriggerType ordinal, so reordering that enum changes what stored or
     * parcelled values mean.
     */
    private int mTriggerType;

    /**
     *  可选。来源游戏标签
     */
    private String sourceGameTag;
    /**
     *  可选。游戏进程名
     */
    private String gameProcessName;
    private boolean isVictory;
    /**
     *  可选。总局数
     */
    private int mTotalNumber;

    /**
     * Starts with zero kills, an empty timestamp list, NO_TRIGGER and no victory; tag, process
     * name and total stay at their defaults until set.
     */
    public RecorderEntity(String filePath) {
        mKillNumber = 0;
        mKillingTimeStamp = new ArrayList<>();
        mFilePath = null;
        mBeginedTimeStamp = 0;
        mTriggerType = TriggerParams.TriggerType.NO_TRIGGER.ordinal();
        isVictory = false;

        mFilePath = filePath;
    }

    /**
     * Reads back in exactly the order writeToParcel writes, since a Parcel has no field names and
     * one mismatch shifts every later read.
     */
    RecorderEntity(Parcel in) {
        mKillingTimeStamp = new ArrayList<>();
        mKillNumber = in.readInt();
        in.readList(mKillingTimeStamp, null);
        mFilePath = in.readString();
        mBeginedTimeStamp = in.readLong();
        sourceGameTag = in.readString();
        gameProcessName = in.readString();
        mTriggerType = in.readInt();
        mTotalNumber = in.readInt();
    }

    public int getKillNumber() {
        return mKillNumber;
    }

    public void setKillNumber(int mKillNumber) {
        this.mKillNumber = mKillNumber;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getBeginedTimeStamp() {
        return mBeginedTimeStamp;
    }

    public void setBeginedTimeStamp(long mBeginedTimeStamp) {
        this.mBeginedTimeStamp = mBeginedTimeStamp;
    }

    /**
     * Returns the live list, so callers that add to it change this entity.
     */
    public ArrayList<Long> getKillingTimeStamp() {
        return mKillingTimeStamp;
    }

    public void setSourceGameTag(String mSourceGameTag) {
        this.sourceGameTag = mSourceGameTag;
    }

    public String getSourceGameTag() {
        return sourceGameTag;
    }

    public String getGameProcessName() {
        return gameProcessName;
    }

    public void setGameProcessName(String gameProcessName) {
        this.gameProcessName = gameProcessName;
    }

    public int getTotalNumber() {
        return mTotalNumber;
    }

    public void setTotalNumber(int mTotalNumber) {
        this.mTotalNumber = mTotalNumber;
    }

    public int getTriggerType() {
        return mTriggerType;
    }

    public void setTriggerType(int mTriggerType) {
        this.mTriggerType = mTriggerType;
    }

    public void setVictory(boolean mIsVictory) {
        this.isVictory = mIsVictory;
    }

    public void triggerKilling(long timeStamp) {
        triggerKilling(timeStamp, 1);
    }

    /**
     * Appends one timestamp whatever the number, so a call with 3 raises the kill count by 3 but
     * grows the list by 1; it also replaces any earlier END_TRIGGER with NORMAL_TRIGGER.
     */
    public void triggerKilling(long timeStamp, int number) {
        mKillingTimeStamp.add(timeStamp);
        mKillNumber += number;
        mTriggerType = TriggerParams.TriggerType.NORMAL_TRIGGER.ordinal();
    }

    /**
     * Records the end time without touching the kill count.
     */
    public void triggerEndScene(long timeStamp) {
        mKillingTimeStamp.add(timeStamp);
        mTriggerType = TriggerParams.TriggerType.END_TRIGGER.ordinal();
    }

    public static final Creator<RecorderEntity> CREATOR = new Creator<RecorderEntity>() {
        @Override
        public RecorderEntity createFromParcel(Parcel in) {
            return new RecorderEntity(in);
        }

        @Override
        public RecorderEntity[] newArray(int size) {
            return new RecorderEntity[size];
        }
    };

    /**
     * Field order here is the wire format the Parcel constructor relies on; add new fields at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mKillNumber);
        dest.writeList(mKillingTimeStamp);
        dest.writeString(mFilePath);
        dest.writeLong(mBeginedTimeStamp);
        dest.writeString(sourceGameTag);
        dest.writeString(gameProcessName);

        dest.writeInt(mTriggerType);
        dest.writeInt(mTotalNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RecorderEntity{" +
                "mKillNumber=" + mKillNumber +
                ", mKillingTimeStamp=" + mKillingTimeStamp +
                ", mFilePath='" + mFilePath + '\'' +
                ", mBeginedTimeStamp=" + mBeginedTimeStamp +
                ", sourceGameTag=" + sourceGameTag +
                ", gameProcessName=" + gameProcessName +
                ", mTriggerType=" + mTriggerType +
                ", isVictory=" + isVictory +
                ", mTotalNumber=" + mTotalNumber +
                '}';
    }
}
