/*
 * Holds the log tag used across the package, the text length cap and the numeric init error codes.
 */
package com.xiaomi.ai.local.tts;

public class Constants {

    public static final String TAG = "TtsEngineController";

    /**
     * AsyncTask truncates longer text to this many chars: 512 chars pass whole, while 513 lose the
     * last one.
     */
    public static final int TEXT_LENGTH = 512;

    public class INIT_ERR_CODE {

        public static final int NO_ERR = 0;
        public static final int CANNOT_ACCESS_BASE_DIR = 101;
        public static final int CANNOT_ACCESS_ENGINE_CONF_FILE = 102;
        public static final int CANNOT_ACCESS_FILE = 103;
        public static final int LOAD_ENGINE_CONF_ERR = 104;
        public static final int LOAD_DATA_ERR = 105;
        public static final int TTS_ENGINE_INIT_ERR = 106;
        public static final int TTS_ENGINE_INIT_AGAIN = 107;
        public static final int TTS_ENGINE_NOT_INIT = 108;

    }

}
