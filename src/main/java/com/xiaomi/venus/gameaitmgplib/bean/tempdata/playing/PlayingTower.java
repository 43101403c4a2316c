/*
 * A tower's name with a status parsed from text into a three-state enum.
 */
package com.xiaomi.venus.gameaitmgplib.bean.tempdata.playing;

import android.text.TextUtils;

public class PlayingTower {

    private String name;
    private Status status;


    public enum Status {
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
         * Case-sensitive match. Null or any other text maps to UNKNOWN.
         */
        public static Status parse(String data) {
            if(TextUtils.equals(data, Status.DESTROYED.getData())) {
              return Status.DESTROYED;
            }
            if(TextUtils.equals(data, Status.SURVIVE.getData())) {
                return Status.SURVIVE;
            }
            return Status.UNKNOWN;
        }
    }


    public PlayingTower(String name, String status) {
        this.name = name;
        // Parsed once at construction, and the raw text is discarded.
        this.status = Status.parse(status);
    }

    public String getName() {
        return this.name;
    }
    public Status getStatus() {
        return this.status;
    }

}
