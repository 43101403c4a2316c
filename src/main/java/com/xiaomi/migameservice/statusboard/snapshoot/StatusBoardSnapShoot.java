package com.xiaomi.migameservice.statusboard.snapshoot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a status board knows at the moment it asks for a clip; travels to RecorderService as the
 * "statusboard_snapshot" extra.
 */
public class StatusBoardSnapShoot implements Parcelable {
    public String match_md5;
    public String game_type;
    public String video_type;
    public String role;
    public String record_type;
    public int kill_number;
    public int total_number;
    public int dead_number;

    public StatusBoardSnapShoot() {
    }

    protected StatusBoardSnapShoot(Parcel in) {
        match_md5 = in.readString();
        game_type = in.readString();
        video_type = in.readString();
        role = in.readString();
        record_type = in.readString();
        kill_number = in.readInt();
        total_number = in.readInt();
        dead_number = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(match_md5);
        dest.writeString(game_type);
        dest.writeString(video_type);
        dest.writeString(role);
        dest.writeString(record_type);
        dest.writeInt(kill_number);
        dest.writeInt(total_number);
        dest.writeInt(dead_number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StatusBoardSnapShoot> CREATOR = new Creator<StatusBoardSnapShoot>() {
        @Override
        public StatusBoardSnapShoot createFromParcel(Parcel in) {
            return new StatusBoardSnapShoot(in);
        }

        @Override
        public StatusBoardSnapShoot[] newArray(int size) {
            return new StatusBoardSnapShoot[size];
        }
    };

    @Override
    public String toString() {
        return "StatusBoardSnapShoot{md5=" + match_md5 + ", game=" + game_type + ", video=" + video_type
                + ", role=" + role + ", record=" + record_type + ", kill=" + kill_number
                + ", total=" + total_number + ", dead=" + dead_number + "}";
    }
}
