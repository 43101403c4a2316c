/*
 * Holds the result of recognizing one number in one region: a type string, the region Rect, an
 * optional filename and three integer readings (ret, retOrigin, retBin). All three readings start
 * at UN_RECOGNIZED until a setter stores a value. As a Parcelable it writes type, rect, ret,
 * retOrigin, retBin and filename in that order, and the Parcel constructor reads them back the
 * same way.
 */
package com.xiaomi.migameservice.ml.datas;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class SingleNumberResult implements Parcelable {
    String type;
    /**
     * These initializers read the static UN_RECOGNIZED each time an instance is built; the
     * constants are not final, so reassigning one changes the default for later instances.
     */
    int ret = UN_RECOGNIZED;
    int retOrigin = UN_RECOGNIZED;
    int retBin = UN_RECOGNIZED;
    Rect rect;
    String filename;
    public static int UN_RECOGNIZED = -2;
    public static int UN_TRUSTED_RECOGNIZED = -1;

    /**
     * Values from the parcel replace the UN_RECOGNIZED defaults, so a round trip keeps every
     * field.
     */
    protected SingleNumberResult(Parcel in) {
        type = in.readString();
        // A null rect written by writeParcelable comes back as null here.
        rect = in.readParcelable(Rect.class.getClassLoader());
        ret = in.readInt();
        retOrigin = in.readInt();
        retBin = in.readInt();
        filename = in.readString();
    }

    public static final Creator<SingleNumberResult> CREATOR = new Creator<SingleNumberResult>() {
        @Override
        public SingleNumberResult createFromParcel(Parcel in) {
            return new SingleNumberResult(in);
        }

        @Override
        public SingleNumberResult[] newArray(int size) {
            return new SingleNumberResult[size];
        }
    };

    public void setRetOrigin(int retOrigin) {
        this.retOrigin = retOrigin;
    }

    public void setRetBin(int retBin) {
        this.retBin = retBin;
    }

    public int getRetOrigin() {
        return retOrigin;
    }

    public int getRetBin() {
        return retBin;
    }

    /**
     * rect and filename stay null with this constructor until their setters are called.
     */
    public SingleNumberResult(String type) {
        this.type = type;
    }

    public SingleNumberResult(String type, Rect rect) {
        this.type = type;
        this.rect = rect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeParcelable(rect, flags);
        dest.writeInt(ret);
        dest.writeInt(retOrigin);
        dest.writeInt(retBin);
        dest.writeString(filename);
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getType() {
        return type;
    }


}
