/*
 * Holds multi-channel 16-bit PCM samples with capture metadata, and can mix the first two channels
 * into mono. It crosses process boundaries as a Parcelable, but only its scalar fields go into the
 * parcel. writeToParcel and the Parcel constructor must list channels, frameSize, frameRate,
 * sampleLength, time and startTime in the same order. An instance rebuilt from a parcel has no
 * pcm.
 */
package com.xiaomi.migameservice.ml.datas;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioFeature implements Parcelable {
    private short[][] pcm;
    private int channels;
    private int frameSize = 2;
    private int frameRate = 16000;
    private int sampleLength;
    private long startTime;
    private long time;


    /**
     * Reads fields in exactly the order writeToParcel wrote them, so any reordering silently
     * shifts values into the wrong fields; pcm is left null here.
     */
    protected AudioFeature(Parcel in) {
        channels = in.readInt();
        frameSize = in.readInt();
        frameRate = in.readInt();
        sampleLength = in.readInt();
        time = in.readLong();
        startTime = in.readLong();
    }

    public static final Creator<AudioFeature> CREATOR = new Creator<AudioFeature>() {
        @Override
        public AudioFeature createFromParcel(Parcel in) {
            return new AudioFeature(in);
        }

        @Override
        public AudioFeature[] newArray(int size) {
            return new AudioFeature[size];
        }
    };

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * sampleLength comes from the first row, so pcm needs at least one row; channels is stored as
     * given and is never compared with pcm.length.
     */
    public AudioFeature(short[][] pcm, int channels) {
        this.pcm = pcm;
        this.channels = channels;
        sampleLength = pcm[0].length;
    }

    /**
     * Averages rows 0 and 1 sample by sample, so pcm needs at least two rows of sampleLength
     * samples each. The sum is computed as an int, so 30000 + 30000 = 60000 halves to 30000
     * without short overflow; integer division truncates toward zero, so 3 and 0 give 1, and -3
     * and 0 give -1.
     */
    public short[] getMonoChannel() {
        short[] outData = new short[sampleLength];
        for (int i = 0; i < sampleLength; i++) {
            outData[i] = (short) ((pcm[0][i] + pcm[1][i]) / 2);
        }
        return outData;
    }

    public short[][] getPCM() {
        return pcm;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channels);
        dest.writeInt(frameSize);
        dest.writeInt(frameRate);
        dest.writeInt(sampleLength);
        dest.writeLong(time);
        dest.writeLong(startTime);
    }

    @Override
    public String toString() {
        return "AudioFeature{" +
                "channels=" + channels +
                ", frameRate=" + frameRate +
                ", sampleLength=" + sampleLength +
                ", startTime=" + startTime +
                '}';
    }
}
