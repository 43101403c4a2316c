/*
 * Declares the native text-to-speech library as static methods: log and version setup, model init,
 * engine instances, synthesis and release. Two callback interfaces carry data from native code
 * back to Java.
 */
package com.xiaomi.ai.local;

public class JniTts {

    public static native void release();

    public static native boolean openLog(String pathname);

    public static native void setAppVersion(long version);

    public static native int getMaxAcceptableLength();

    public static native String getVersion();
    /**
     * @param configPath like model path
     * @return res code: 0 for success
     */
    public static native int init(String configPath);

    public static native boolean createEngine(long engineId, TtsOptions options);

    /**
     * 创建TTSInstance
     */
    public static native long createTtsInstance();

    /**
     * delete TTSInstance
     */
    public static native void deleteTtsInstance(long ttsInstance);

    public static native void resetEngine(long engineId);

    @Deprecated
    public static boolean createEngine(long engineId) {
        // Passes null for the options.
        return createEngine(engineId, null);
    }

    public static native void common(Object[] params, Callback callback);

    public static native boolean synthesis(long engineId, String input, SynthesisCallback onWrite);

    /**
     * Receives each result of common as an untyped argument array.
     */
    public interface Callback {
        void onData(Object[] argv);
    }

    /**
     * Receives synthesized audio in chunks, with isEnd marking the last one.
     */
    public interface SynthesisCallback {
        /**
         * @param data java array
         * @param isEnd is end
         */
        int onData(byte[] data, boolean isEnd);
    }
}
