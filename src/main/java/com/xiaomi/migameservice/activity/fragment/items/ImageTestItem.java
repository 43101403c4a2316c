/*
 * Holder for one list row: an asset path or cached bitmap, result text, click and switch listeners
 * and switch state, all read by TestItemAdapter, which also stores the decoded bitmap here.
 */
package com.xiaomi.migameservice.activity.fragment.items;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CompoundButton;

public class ImageTestItem {
    private int mId;
    public String mFilePath;
    public Bitmap mBitmap;
    public String mResultString;
    public View.OnClickListener mOnClickListener;
    public CompoundButton.OnCheckedChangeListener mOnCheckedListener;
    public boolean bChecked;
    public ImageTestItem(int id) {
        mId = id;
    }

    @Override
    public String toString() {
        return mId + ":" + super.toString();
    }
}
