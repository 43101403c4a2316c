/*
 * Decides which group of reference regions an image matches by comparing perceptual-hash
 * fingerprints. For each input image, every reference photo's rectangle is cropped out and
 * compared with that photo. A distance below the photo's threshold sets bit j of the image's mask.
 * The first image's mask then selects reference photos 0 to 3, or 4 to 7, as results, depending on
 * which nibble has more bits set.
 */
package com.xiaomi.migameservice.ml.phash;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.phash.base.PhaseClassifier;
import com.xiaomi.migameservice.ml.phash.base.SimilarPhoto;
import com.xiaomi.migameservice.ml.tensorflow.Recognition;

import java.util.ArrayList;
import java.util.List;

public class PhashObjectDetectionClassifier extends PhaseClassifier<Image> {
    private final String TAG = "PhashObjectDetectionClassifier";

    @Override
    public synchronized List<MLResult> recognizeImage( List<Image> imgs ) {
        // Until reference photos and labels are loaded, the method returns an empty list.
        if( mPhotos == null || mLabelsMap == null ) return new ArrayList<>();
        long[] bitForTrue = new long[imgs.size()];
        for( int i = 0; i < imgs.size(); i++ ) {
            Image image = imgs.get( i );
            Bitmap bitmap = image.dumpToBitmap();

            for (int j = 0; j < mPhotos.size(); j++) {
                Rect rect = mPhotos.get( j ).getRect();
                // Each reference rectangle must lie inside the image, or createBitmap throws.
                Bitmap cropped = Bitmap.createBitmap( bitmap, rect.left, rect.top, rect.width(), rect.height() );

                int dist = SimilarPhoto.compare(cropped, mPhotos.get(j));
                if (dist < mPhotoThreshold.get(j)) {
                    bitForTrue[i] = bitForTrue[i] + (long) (1 << j);
                    Log.d( TAG, "match photo : "
                            + mPhotos.get( j ).getName() + " : "
                            + mPhotos.get( j ) );
                }

                // Each crop is recycled right after its comparison, and each decoded bitmap after
                // its image, which frees pixel memory early.
                cropped.recycle();
            }
            Log.d(TAG, "bitForTrue[" + i + "] = " + bitForTrue[i] );
            bitmap.recycle();
        }
        return calculateLeftOrRight( bitForTrue[0] );
    }

    private ArrayList<MLResult> calculateLeftOrRight( long bit ) {
        ArrayList<MLResult> datas = new ArrayList<>();
        // Bits 4 to 7 count as left and bits 0 to 3 as right. Example: mask 0b00000111 gives left
        // 0 and right 3, so photos 0 to 3 are returned. Equal counts return nothing.
        int left = countOnes( (int)( bit & 0xf0 ) );
        int right = countOnes( (int)( bit & 0x0f ) );
        int start = 0;
        int end = -1;
        if( left < right ) {
            start = 0; end = 4;
        } else if( left > right ) {
            start = 4; end = 8;
        } else {
            start = 0; end = 0;
        }

        for( int i = start; i < end; i++ ) {
            String label = mLabelsMap.get( i );
            RectF rectF = new RectF( mPhotos.get( i ).getRect() );
            datas.add( new MLResult( new Recognition( mPhotos.get( i ).getName(), label, 1f, rectF ) ) );
        }
        Log.d(TAG, "( left , right ) = ( " + left + " , " + right + " )");
        return datas;
    }

    private int countOnes( int num ) {
        int count = 0;
        while( num > 0 ) {
            // Clearing the lowest set bit on each pass makes the loop run once per set bit.
            num = num & ( num - 1 );
            count++;
        }
        return count;
    }
}
