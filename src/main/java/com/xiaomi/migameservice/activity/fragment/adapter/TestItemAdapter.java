/*
 * Binds each ImageTestItem in a list to a row view: it fills the result and position labels, wires
 * the item's click and switch listeners, and shows the item's bitmap. getView decodes the bitmap
 * from the app's assets the first time an item with a file path is shown, and stores it back into
 * the item so later binds reuse it. getImageFromAssetsFile passes a decoded image to scaleBitmap
 * when a target size is set. scaleBitmap recycles the source once the scaled copy exists.
 */
package com.xiaomi.migameservice.activity.fragment.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.activity.fragment.items.ImageTestItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class TestItemAdapter extends ArrayAdapter {
    private final HashMap<Integer, ImageTestItem> mHashMap = new HashMap<>();
    private final int mResourceId;
    /**
     * Square edge length in pixels that asset images are scaled to; -1 keeps images at their
     * decoded size.
     */
    private final int mImageSize;

    public TestItemAdapter(Context context, int textViewResourceId, List<ImageTestItem> objects, int imageSize) {
        super(context, textViewResourceId, objects);
        mResourceId = textViewResourceId;
        mImageSize = imageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageTestItem msg = (ImageTestItem) getItem(position);
        View view;
        if (convertView == null) {
            // A recycled convertView is reused as is, so every label, listener and switch state
            // below is set again on each call to overwrite what the previous item left there.
            view = LayoutInflater.from(getContext()).inflate(mResourceId, null);
        } else {
            view = convertView;
        }
        TextView uploadResultTextView = view.findViewById(R.id.test_result);
        uploadResultTextView.setText(msg.mResultString);
        TextView identityTV = view.findViewById(R.id.identity);
        // The label uses the list position, e.g. position 3 shows "item : #3".
        identityTV.setText("item : #" + position);

        Button clickButton = view.findViewById(R.id.click_button);
        clickButton.setOnClickListener(msg.mOnClickListener);

        Switch switchButton = view.findViewById(R.id.switch_button);
        // The listener is attached before setChecked, so when a recycled switch's state differs
        // from bChecked, the setChecked call invokes this item's listener.
        switchButton.setOnCheckedChangeListener(msg.mOnCheckedListener);
        switchButton.setChecked(msg.bChecked);

        ImageView bitmapOverview = view.findViewById(R.id.test_image);
        // Decoding happens once per item because the result is cached in msg.mBitmap; a failed
        // decode leaves it null, so the next bind tries again.
        if (msg.mBitmap == null && msg.mFilePath != null) {
            msg.mBitmap = getImageFromAssetsFile(msg.mFilePath);
        }
        if (msg.mBitmap != null) {
            bitmapOverview.setImageBitmap(msg.mBitmap);
        }

        return view;
    }

    private Bitmap getImageFromAssetsFile(String fileName) {
        AssetManager am = getContext().getResources().getAssets();
        Bitmap image = null;
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Scaling happens only when a size is set and either side differs, e.g. with mImageSize
        // 128 a 128x128 asset is returned untouched while a 256x128 one is resized to 128x128.
        if (image != null && mImageSize != -1
                && (image.getWidth() != mImageSize || image.getHeight() != mImageSize)) {
            image = scaleBitmap(image, mImageSize, mImageSize);
        }
        return image;
    }

    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Each axis gets its own factor, so aspect ratio is not kept: 200x100 scaled to 64x64
        // gives 0.32 horizontally and 0.64 vertically.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // The source is recycled once the scaled copy exists, so callers must not use origin after
        // this call.
        if (!origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }
}
