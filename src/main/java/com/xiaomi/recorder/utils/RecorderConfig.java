/*
 * Holds the encoder settings for screen recording: which tracks are enabled, the sound source, the
 * video size and encoding values, and the audio encoding values. Instances come only from
 * makeDefault. It takes width and height from PlatformConstants and fills every other field from
 * the static defaults below, after which callers adjust values through the setters. No setter
 * validates or cross-checks its argument. toString prints every field except mEnableFlags.
 */
package com.xiaomi.recorder.utils;

import com.xiaomi.platform.PlatformConstants;

public class RecorderConfig {
    public static final String TAG = "RecorderConfig";

    // define sound type
    public static final int NO_SOUND = 0;
    /**
     * The sound type constants are conventions only, since setSoundType stores any int without
     * checking it against them.
     */
    public static final int MIC_SOUND = 1;
    public static final int INNER_SOUND = 2;

    /**
     * Both tracks start disabled, so a default config records nothing until a caller enables video
     * or audio.
     */
    private boolean bVideoRecordEnable = false;
    private boolean bAudioRecordEnable = false;
    private int mSoundType = NO_SOUND;
    // video parameters
    private int mWidth;
    private int mHeight;
    /**
     * The constants used here are declared further down, which is legal because static final
     * primitives and strings initialized with literals are compile-time constants, resolved before
     * any instance field initializer runs.
     */
    private int mDPI = RECORD_DPI;
    private String mVideoMimeType = MIME_TYPE;
    private int mIframeInterval = IFRAME_INTERVAL;
    private int mVideoBitRate = BIT_RATE;
    /**
     * Timeout in microseconds; the default of 10000 equals 10 ms.
     */
    private int mTimeoutUS = TIMEOUT_US;
    private int mFrameRate = FRAME_RATE;

    // audio parameters
    private String mAudioMimeType = AUDIO_MIME_TYPE;
    private int mAudioSampleRate = AUDIO_SAMPLE_RATE;
    private int mAudioBitRate = AUDIO_BIT_RATE;
    /**
     * Stored as a long; setAudioMinInterval names its parameter in milliseconds, so the default 30
     * reads as 30 ms.
     */
    private long mAudioMinInterval = MIN_INTERVAL;
    /**
     * A raw bit field stored and returned unchanged; this class never interprets its bits.
     */
    private int mEnableFlags = 0;
    private boolean bCustSharkTimeEnable = false;
    private boolean bExtraEglEnable = false;
    private static final String MIME_TYPE = "video/avc";
    // H.264 Advanced Video
    private static final int BIT_RATE = 2200000;            // 2.2Mbps
    private static final int FRAME_RATE = 30;               // 30fps
    private static final int IFRAME_INTERVAL = 1;          // 1 second between I-frames
    private static final int TIMEOUT_US = 10000;
    /**
     * The default DPI is 1, unlike the width and height, which come from the platform.
     */
    private static final int RECORD_DPI = 1;

    //define audio record parameters
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private static final int AUDIO_SAMPLE_RATE = 44100; // 44.1[KHz] is only setting guaranteed to be available on all devices.
    /**
     * 320000 bits per second, that is 320 kbps.
     */
    private static final int AUDIO_BIT_RATE = 320000;
    private static final long MIN_INTERVAL = 30; // minimum audio interval
    private static final long LOG_INTERVAL = 35;

    /**
     * Private, so makeDefault is the only way to build one. Each construction reads
     * PlatformConstants again, so a new config reflects the platform size at that moment.
     */
    private RecorderConfig() {
        PlatformConstants cst = PlatformConstants.getInstance();
        mWidth = cst.getRecordWidth();
        mHeight = cst.getRecordHeight();
    }

    public int getSoundType() {
        return mSoundType;
    }

    /**
     * Any int is accepted, including values other than the three sound type constants.
     */
    public void setSoundType(int type) {
        mSoundType = type;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getDPI() {
        return mDPI;
    }

    public void setDPI(int dpi) {
        mDPI = dpi;
    }

    public String getVideoMimeType() {
        return mVideoMimeType;
    }

    public void setVideoMimeType(String mime) {
        mVideoMimeType = mime;
    }

    public int getIframeInterval() {
        return mIframeInterval;
    }

    public void setIframeInterval(int iFrameInterval) {
        mIframeInterval = iFrameInterval;
    }

    public int getVideoBitRate() {
        return mVideoBitRate;
    }

    public void setVideoBitRate(int bitRate) {
        mVideoBitRate = bitRate;
    }

    public int getTimeoutUS() {
        return mTimeoutUS;
    }

    public void setTimeoutUS(int us) {
        mTimeoutUS = us;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public void setFrameRate(int rate) {
        mFrameRate = rate;
    }

    public String getAudioMimeType() {
        return mAudioMimeType;
    }

    public void setAudioMimeType(String mime) {
        mAudioMimeType = mime;
    }

    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    public void setAudioSampleRate(int sampleRare) {
        mAudioSampleRate = sampleRare;
    }

    public int getAudioBitRate() {
        return mAudioBitRate;
    }

    public void setAudioBitRate(int bitRate) {
        mAudioBitRate = bitRate;
    }

    public long getAudioMinInterval() {
        return mAudioMinInterval;
    }

    public void setAudioMinInterval(long intervalMS) {
        mAudioMinInterval = intervalMS;
    }

    /**
     * Only sets the flag; what the extra EGL path does is decided by whoever reads
     * isExtraEglEnalbe.
     */
    public void enalbeExtraEgl(boolean enable) {
        bExtraEglEnable = enable;
    }

    public boolean isExtraEglEnalbe() {
        return bExtraEglEnable;
    }

    public void enableVideoRecord(boolean enable) {
        bVideoRecordEnable = enable;
    }

    public boolean isVideoRecordEnable() {
        return bVideoRecordEnable;
    }

    public void enableAudioRecord(boolean enable) {
        bAudioRecordEnable = enable;
    }

    public boolean isAudioRecordEnable() {
        return bAudioRecordEnable;
    }

    /**
     * Replaces all flags at once; to change one bit, callers must combine it with the
     * getEnableFlags value themselves.
     */
    public void setEnableFlags(int enableFlags) {
        mEnableFlags = enableFlags;
    }

    public int getEnableFlags() {
        return mEnableFlags;
    }

    public boolean getCustSharkTimeEnable() {
        return bCustSharkTimeEnable;
    }

    public void setCustSharkTimeEnable(boolean enable) {
        bCustSharkTimeEnable = enable;
    }

    /**
     * Returns a fresh instance on each call, so changes to one config never reach another.
     */
    public static RecorderConfig makeDefault() {
        RecorderConfig config = new RecorderConfig();
        return config;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("RecorderConfig{");
        builder.append("bVideoRecordEnable=").append(bVideoRecordEnable);
        builder.append(", bAudioRecordEnable=").append(bAudioRecordEnable);
        builder.append(", mSoundType=").append(mSoundType);
        builder.append(", mWidth=").append(mWidth);
        builder.append(", mHeight=").append(mHeight);
        builder.append(", mDPI=").append(mDPI);
        builder.append(", mVideoMimeType='").append(mVideoMimeType).append('\'');
        builder.append(", mIframeInterval=").append(mIframeInterval);
        builder.append(", mVideoBitRate=").append(mVideoBitRate);
        builder.append(", mTimeoutUS=").append(mTimeoutUS);
        builder.append(", mFrameRate=").append(mFrameRate);
        builder.append(", mAudioMimeType='").append(mAudioMimeType).append('\'');
        builder.append(", mAudioSampleRate=").append(mAudioSampleRate);
        builder.append(", mAudioBitRate=").append(mAudioBitRate);
        builder.append(", mAudioMinInterval=").append(mAudioMinInterval);
        builder.append(", bExtraEglEnable=").append(bExtraEglEnable);
        builder.append(", bCustSharkTimeEnable=").append(bCustSharkTimeEnable);
        builder.append('}');

        return builder.toString();
    }
}
