/*
 * Immutable buff snapshot: a name, a status parsed from text into a three-state enum, and an int
 * cooldown.
 */
package com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing;

import android.text.TextUtils;

public class PlayingBuff {

    public static enum  Status{
        UNKNOWN("unknown"),
        DESTROYED("destroyed"),
        SURVIVE("survive");

        private String data;

        Status(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }

        /**
         * Exact, case-sensitive match on "destroyed" or "survive". Any other text, including null
         * (TextUtils.equals accepts null), maps to UNKNOWN.
         */
        public static Status parse(String data) {
            if(TextUtils.equals(data, DESTROYED.getData())) {
                return DESTROYED;
            }
            if(TextUtils.equals(data, SURVIVE.getData())) {
                return SURVIVE;
            }
            return UNKNOWN;
        }

    }

    private final String name;
    private final Status status;
    private final int cd;

    public PlayingBuff(String name, String status, int cd) {
        this.name = name;
        // Only the parsed enum is kept, so the raw status text is not stored.
        this.status = Status.parse(status);
        this.cd = cd;
    }

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return this.status;
    }

    public int getCd() {
        return this.cd;
    }

}
