/*
 * Holds one reference image as a 64-bit fingerprint, the rectangle it covers and a name; toString
 * prints the fingerprint in upper-case hex, so finger 255 shows as "0xFF".
 */
package com.xiaomi.migameservice.ml.phash.base;

import android.graphics.Rect;

public class Photo {
    private long finger;
    private Rect mRect;
    private String mName;

    public long getFinger(){
        return finger;
    }

    public void setFinger(long fp){
        finger = fp;
    }

    public Rect getRect(){
        return mRect;
    }
    public void setRect(Rect rect){
        mRect = rect;
    }

    public String getName(){return mName;};

    public void setName(String name){mName = name;};

    public String toString(){
        return "Photo:" + mName + " 0x" + Long.toHexString(finger).toUpperCase() + "," + mRect;
    }
}
