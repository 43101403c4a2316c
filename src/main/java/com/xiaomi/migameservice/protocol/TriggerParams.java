package com.xiaomi.migameservice.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Trigger detail for every action: trigger type and former / next / interval values.
 */
public class TriggerParams implements Parcelable {

    @SerializedName("trigger_type")
    public TriggerType type = TriggerType.NO_TRIGGER;

    public enum TriggerType {
        @SerializedName(value = "", alternate = "no_trigger")
        NO_TRIGGER, @SerializedName("normal")
        NORMAL_TRIGGER, @SerializedName("customer_trigger")
        CUSTOMER_TRIGGER, @SerializedName("end_trigger")
        END_TRIGGER
    }

    /**
     * -1 marks a value that was not set; the two-argument-less int constructor leaves all three at
     * -1.
     */
    public long former = -1;

    public long next = -1;

    public long interval = -1;

    protected TriggerParams(Parcel in) {

        // phase 1: trigger type ordinal
        type = TriggerType.values()[in.readInt()];

        // phase 2: former
        former = in.readLong();

        // phase 3: next
        next = in.readLong();

        // phase 4: interval
        interval = in.readLong();
    }

    /**
     * create() interface
     */
    public static final Creator<TriggerParams> CREATOR = new Creator<TriggerParams>() {
        @Override
        public TriggerParams createFromParcel(Parcel source) {
            return new TriggerParams(source);
        }

        @Override
        public TriggerParams[] newArray(int size) {
            return new TriggerParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Serializes the trigger into a parcel: type ordinal, former, next, interval.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // phase 1: trigger type ordinal
        dest.writeInt(type.ordinal());

        // phase 2: former
        dest.writeLong(former);

        // phase 3: next
        dest.writeLong(next);

        // phase 4: interval
        dest.writeLong(interval);

    }

    /**
     * Converts an ordinal index into its TriggerType value.
     */
    public static TriggerType typeFromInt(int value) {
        // An out-of-range value throws ArrayIndexOutOfBoundsException. For example, 1 gives
        // NORMAL_TRIGGER.
        return TriggerType.values()[value];
    }

    public TriggerParams(int flag) {
        type = typeFromInt(flag);
    }

    public TriggerParams(TriggerType triggerType, long tar1, long tar2, long interval2) {
        type = triggerType;
        former = tar1;
        next = tar2;
        interval = interval2;
    }
}
