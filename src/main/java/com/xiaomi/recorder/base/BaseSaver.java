/*
 * Base for savers that run on their own handler thread: start() posts the saver itself as a
 * Runnable, and stop() only sets a flag that the subclass's run() must poll through isStop().
 * Subclasses register the audio and video MediaFormats with addMediaFormat and fill the track
 * indexes that getTrackIndex returns. The class also builds output names and paths:
 * createVideoFile nests the clip under DCIM/mitime, then game type, record type and match md5, and
 * drops a .nomedia marker there. Finished clips are reported through SaveDoneCallback with their
 * VideoInfoEntity.
 */
package com.xiaomi.recorder.base;

import android.media.MediaFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.xiaomi.entity.VideoInfoEntity;
import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.recorder.utils.RecorderEnv;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

/**
 * @UsingFor 1. BaseSaver provide about where to store the file
 * 2. how to generate the file with position
 */

public abstract class BaseSaver implements Runnable {
    private final String DISCOVERY_PACKAGE = "com.blackshark.discovery";
    private static final String TAG = BaseSaver.class.getSimpleName();
    private static final String MI_TIME_FOLDER_NAME = "mitime";
    /**
     * Keyed only by AUDIO_FORMAT or VIDEO_FORMAT, so there is at most one format per kind, and a
     * later call for the same kind replaces the earlier one.
     */
    protected HashMap<String, MediaFormat> mHashMap = new HashMap<>();
    /**
     * Muxer track indexes stay -1 until a subclass assigns them; -1 means the kind has no track.
     */
    protected int mAudioTrackIdx = -1;
    protected int mVideoTrackIdx = -1;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private boolean mStop;
    public static final  String AUDIO_FORMAT = "audio";
    public static final  String VIDEO_FORMAT = "video";
    protected  SaveDoneCallback mCallback;
    public BaseSaver() {
        // The thread is named after the concrete subclass and started at construction, so each
        // saver instance owns one looper that runs its posted run() calls one after another.
        mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mStop = false;
    }

    public final boolean addMediaFormat(String mediaType, MediaFormat format) {
        // Any other type string is rejected with false and not stored.
        if (!(AUDIO_FORMAT.equals(mediaType) || VIDEO_FORMAT.equals(mediaType))) {
            return  false;
        }
        mHashMap.put(mediaType,format);
        return true;
    }

    // media type: 1 is audio, 0 is video
    protected final int getTrackIndex(int mediaTrack) {
        // 1 selects audio and 0 selects video; any other value gives -1, which callers treat as
        // having no track.
        if (mediaTrack == 1) {
            return mAudioTrackIdx;
        }
        if (mediaTrack == 0) {
            return mVideoTrackIdx;
        }
        return -1;
    }

    public String getEntityPath(String fileName) {
        // The folder is created on demand, and the result of mkdirs is not checked before the path
        // is built.
        File saveDirectory = new File(RecorderEnv.getInstance().getSharkTimeFolderPath());
        if (!saveDirectory.exists()) {
            // create folder
            saveDirectory.mkdirs();
        }

        return new File(saveDirectory.getAbsolutePath(), fileName).getAbsolutePath();
    }

    public String getEntityFileName(StatusBoardSnapShoot statusBoard) {
        // The name is the local time to the second, the kill number and the total number joined by
        // '#'; for example, kill 3 and total 10 give "<time>#3#10.mp4".
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd-HH-mm-ss");
        String curDate = df.format(new Date(System.currentTimeMillis()));

        return curDate + "#" + statusBoard.kill_number + "#" + statusBoard.total_number + ".mp4";
    }

    public abstract void triggerRecord(TriggerParams params, StatusBoardSnapShoot statusBoard,SaveDoneCallback cb);
    public abstract void reset();

    public  final void stop(){
        // Only raises the flag; writing ends only when run() next checks isStop().
        mStop = true;
    }

    public final  void start() {
        // The flag is cleared before posting so that a run queued after an earlier stop() does not
        // exit at once.
        mStop = false;
        mHandler.post(this);
    }

    public boolean isStop() {
        return  mStop;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Lets the handler thread finish its queued work and exit once the saver is collected.
        mHandlerThread.quitSafely();
    }

    /**
     * @UsingFor create the file(.mp4) to save the data which come from MediaCodec
     * @param statusBoard save the file with path and name
     * @return the video file, or null if it cannot be created
     *
     * DCIM/mitime/gameType/recordType/matchMd5/fileName
     *
     */
    protected final File createVideoFile(StatusBoardSnapShoot statusBoard) {

        final String matchMd5 = statusBoard.match_md5;
        final String fileName = getEntityFileName(statusBoard);
        File videoFile = null;

        // A null or empty md5 gives a null file, because the md5 is a directory level in the path.
        if (matchMd5 == null || Objects.equals(matchMd5,"")) {
            Log.e(TAG,"matchMd5 must not be empty");
            return  videoFile;
        }

        if (fileName == null || Objects.equals(fileName,"")) {
            Log.e(TAG,"fileName must not be empty");
            return  videoFile;
        }


        final  String app_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // Each level is the string form of its field; for example, game type 1, record type 2 and
        // md5 "abc" give DCIM/mitime/1/2/abc.
        File appDir = new File(app_path + File.separator + MI_TIME_FOLDER_NAME + File.separator + statusBoard.game_type + File.separator + statusBoard.record_type + File.separator + matchMd5);
        if (!appDir.exists()) {
            // If the directories cannot be made, videoFile stays null; createNoMediaFile then
            // returns early because the directory does not exist.
            if (appDir.mkdirs()) {
                videoFile = new File(appDir,fileName);
            }
        } else {
            videoFile = new File(appDir,fileName);
        }

        // This runs whether or not the directory existed before, but the marker is only written
        // once.
        createNoMediaFile(appDir);

        return  videoFile;
    }

    /**
     * @UsingFor avoid the record file scan by system
     * @param dirFile the file want to avoid
     */
    private void createNoMediaFile(File dirFile) {
        if (!dirFile.exists()) {
            return ;
        }

        // The .nomedia marker keeps the media scanner from indexing the clips. A marker that
        // already exists is left alone, and a failed create is only printed.
        File noMediaFile = new File(dirFile,".nomedia");
        if (noMediaFile.exists()) {
            return;
        }

        try {
            noMediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected boolean isDiscoveryAppInstalled() {
        return  false;
    }

    /**
     * Called from the saver's thread after the muxer is stopped and released, with the entity
     * describing the saved file.
     */
    public  interface SaveDoneCallback{
        void dataSavedDone(BaseSaver saver, VideoInfoEntity entity);
    }
}
