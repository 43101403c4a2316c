/*
 * Matches each input photo to its nearest reference fingerprint and reports the close matches,
 * closest first, as pairs of label and distance.
 */
package com.xiaomi.migameservice.ml.phash;

import android.util.Log;

import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.phash.base.PhaseClassifier;
import com.xiaomi.migameservice.ml.phash.base.Photo;
import com.xiaomi.migameservice.ml.phash.base.SimilarPhoto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PhashSkillsRecognizeClassifier extends PhaseClassifier<Photo> {
    private final String UNKNOWN = "unknown";

    @Override
    public List<MLResult> recognizeImage(List<Photo> imgs) {
        List<Result> source = new ArrayList<>();
        for( int i = 0; i < imgs.size(); i++ ) {
            Photo tmp = imgs.get( i );
            // Starting at 255 means a photo whose every distance is 255 or more keeps a null name,
            // and the distance filter later drops it.
            int min = 255;
            String name = null;
            for( int j = 0; j < mPhotos.size(); j++ ) {
                Photo target = mPhotos.get( j );
                int d = SimilarPhoto.compare( tmp, target );
                if( d < min ) {
                    min = d;
                    name = target.getName();
                }
            }
            source.add( new Result( min, name ) );
        }

        ArrayList<MLResult> result = new ArrayList<>();
        if( source.size() > 0 ) {
            source.sort(new Comparator<Result>() {
                @Override
                public int compare(Result o1, Result o2) {
                    // Sorts by ascending distance; the distances are small, so the subtraction
                    // cannot overflow.
                    return o1.value - o2.value;
                }
            });
            for( int i = 0; i < source.size(); i++ ) {
                // Only distances of 5 or less are reported.
                if( source.get( i ).value > 5 ) continue;
                Log.v( getTag(), "result for top (" + i + ") : " + source.get( i ) );
                // Each match adds two entries, the label and then the distance. Example: nearest
                // distances 3, 12 and 1 give [label, 1, label, 3]. Names must be decimal class
                // indices, and a name with no label becomes unknown.
                result.add( new MLResult( mLabelsMap.getOrDefault( Integer.valueOf( source.get( i ).name ), UNKNOWN ) ) );
                result.add( new MLResult( source.get( i ).value ) );
            }
        }
        return result;
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    private class Result {
        public int value;
        public String name;

        public Result( int value, String name ) {
            this.value = value;
            this.name = name;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "value=" + value +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
