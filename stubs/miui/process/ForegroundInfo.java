/*
 * Stand-in for the phone OS's hidden miui.process.ForegroundInfo: which app is in the foreground
 * and which was before it.
 */
package miui.process;

import android.os.Parcel;
import android.os.Parcelable;

public class ForegroundInfo implements Parcelable {
    public String mForegroundPackageName;
    public String mLastForegroundPackageName;

    public ForegroundInfo() {
    }

    protected ForegroundInfo(Parcel in) {
        mForegroundPackageName = in.readString();
        mLastForegroundPackageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mForegroundPackageName);
        dest.writeString(mLastForegroundPackageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForegroundInfo> CREATOR = new Creator<ForegroundInfo>() {
        @Override
        public ForegroundInfo createFromParcel(Parcel in) {
            return new ForegroundInfo(in);
        }

        @Override
        public ForegroundInfo[] newArray(int size) {
            return new ForegroundInfo[size];
        }
    };
}
