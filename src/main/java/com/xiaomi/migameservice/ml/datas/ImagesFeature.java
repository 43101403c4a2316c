/*
 * Bundles one or more Image objects with the width and height of the first image and a frame
 * index, and carries them across processes as a Parcelable. writeToParcel writes images, width,
 * height and frameIndex, and the Parcel constructor must read them back in that order.
 */
package com.xiaomi.migameservice.ml.datas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ImagesFeature implements Parcelable {
    private Image[] images;
    private int width = 0;
    private int height = 0;
    private int frameIndex = 0;


    public ImagesFeature(Parcel in) {
        // readParcelableArray returns a Parcelable[], so copy into an Image[]
        Parcelable[] parcelables = in.readParcelableArray(Image.class.getClassLoader());
        // Arrays.copyOf with Image[].class throws ArrayStoreException if any element is not an
        // Image; a null array stays null.
        images = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, Image[].class);
        width = in.readInt();
        height = in.readInt();
        frameIndex = in.readInt();
    }

    /**
     * Wraps the single image in a one-element array; frameIndex stays 0 until setFrameIndex is
     * called.
     */
    public ImagesFeature(Image images) {
        this.images = new Image[1];
        this.images[0] = images;
        width = images.getWidth();
        height = images.getHeight();
    }

    /**
     * The array is kept by reference, not copied. It must hold at least one element, since width
     * and height are read from images[0] only.
     */
    public ImagesFeature(Image[] images) {
        super();
        this.images = images;
        width = images[0].getWidth();
        height = images[0].getHeight();

    }

    public static final Creator<ImagesFeature> CREATOR = new Creator<ImagesFeature>() {
        @Override
        public ImagesFeature createFromParcel(Parcel in) {
            return new ImagesFeature(in);
        }

        @Override
        public ImagesFeature[] newArray(int size) {
            return new ImagesFeature[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(images, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(frameIndex);
    }

    public Image[] getImages() {
        return images;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }
}
