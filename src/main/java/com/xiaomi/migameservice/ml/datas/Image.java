package com.xiaomi.migameservice.ml.datas;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ARGB image held as its own pixel array (row-major), so the bitmap it came from can be
 * recycled right away.
 */
public class Image implements Parcelable {
    private final int[] mPixels;
    private final int mWidth;
    private final int mHeight;

    public Image(Bitmap bitmap) {
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mPixels = new int[mWidth * mHeight];
        bitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    public Image(int[] pixels, int height, int width) {
        mPixels = pixels;
        mHeight = height;
        mWidth = width;
    }

    protected Image(Parcel in) {
        mWidth = in.readInt();
        mHeight = in.readInt();
        mPixels = in.createIntArray();
    }

    public int[] getPixels() {
        return mPixels;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Nearest-neighbour resample to a new image.
     */
    public Image resizeTo(int width, int height) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            int sy = y * mHeight / height;
            for (int x = 0; x < width; x++) {
                out[y * width + x] = mPixels[sy * mWidth + x * mWidth / width];
            }
        }
        return new Image(out, height, width);
    }

    /**
     * A new bitmap of these pixels; the caller recycles it.
     */
    public Bitmap dumpToBitmap() {
        return Bitmap.createBitmap(mPixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeIntArray(mPixels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
