/*
 * Saves a clip around a trigger moment from the shared CycleRingBuffer into an MP4. triggerRecord
 * clamps the requested former, next and interval windows and stores the trigger time. The first
 * trigger creates the output file and entity and posts run() on the saver's thread; a later
 * trigger while a muxer is open widens the windows and updates the entity. run() starts from the
 * first buffered sample newer than trigger minus former, moves forward to a key frame, and then
 * writes samples up to the barrier time. It stops once data or the wall clock passes the end time,
 * then closes the muxer, reports through the callback and resets. mMutex guards the timing fields
 * shared by the two threads.
 */
package com.xiaomi.recorder.base;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.xiaomi.entity.VideoInfoEntity;
import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.recorder.data.MediaData;

import java.io.File;
import java.io.IOException;

public class FlexibleSaver extends BaseSaver {


    /**
     * Caps per instance, already limited by the hard limits in the constructor.
     */
    protected long mConfigMaxInterval;
    protected long mConfigMaxFormer;
    /**
     * Hard limits in milliseconds: 5 s for interval and 20 s for former.
     */
    private static final long RESTRICT_MAX_INTERVAL = 1000 * 5;
    private static final long RESTRICT_MAX_FORMER = 1000 * 20;
    private MediaMuxer mMediaMuxer;
    protected boolean bFoundKeyFrame = false;
    /**
     * Defaults in milliseconds; next and interval fall back to the current values when a trigger
     * passes invalid ones.
     */
    protected  long mRecordFormerMs = 7000;
    protected  long mRecordNextMs = 3000;
    protected  long mRecordIntervalMs = 0;
    /**
     * Long.MAX_VALUE means unset, and reset() restores it. A trigger time of MAX_VALUE tells
     * triggerRecord that this is the first trigger.
     */
    protected long mRecordBeginTime = Long.MAX_VALUE;
    protected  long mRecordTriggerTime = Long.MAX_VALUE;
    protected  long mRecordEndTime = Long.MAX_VALUE;
    protected  long mRecordBarrierTime = Long.MAX_VALUE;
    protected  VideoInfoEntity mEntity;
    protected Object  mMutex = new Object();

    public FlexibleSaver(long maxInterval,long maxFormer) {
        super();
        // Negative or too-large values take the hard limit; for example, maxInterval 8000 becomes
        // 5000 with a warning.
        if (maxInterval <= RESTRICT_MAX_INTERVAL && maxInterval >= 0) {
            mConfigMaxInterval = maxInterval;
        } else {
            mConfigMaxInterval = RESTRICT_MAX_INTERVAL;
            Log.w(TAG(),"recorder max interval restricted to " + RESTRICT_MAX_INTERVAL);

        }

        if (maxFormer <= RESTRICT_MAX_FORMER && maxFormer >= 0) {
            mConfigMaxFormer = maxFormer;
        } else {
            mConfigMaxFormer = RESTRICT_MAX_FORMER;
            Log.w(TAG(),"recorder max former restricted to " + RESTRICT_MAX_FORMER);
        }
    }

    @Override
    public void triggerRecord(TriggerParams params, StatusBoardSnapShoot statusBoard,SaveDoneCallback cb) {
        // A null params is ignored, and the earlier callback is kept.
        if (params == null) {
            return  ;
        }

        mCallback = cb;
        long former,next,interval;
        // former outside 0 to mConfigMaxFormer takes the cap, so 30000 with a cap of 20000 gives
        // 20000. Note that a bad interval falls back to the current interval, not to the cap.
        if (params.former < 0 || params.former > mConfigMaxFormer) {
            former = mConfigMaxFormer;
        } else {
            former = params.former;
        }

        if (params.next < 0) {
            next = mRecordNextMs;
        } else {
            next = params.next;
        }

        if (params.interval < 0 || params.interval > mConfigMaxInterval) {
            interval = mRecordIntervalMs;
        } else {
            interval = params.interval;
        }

        synchronized (mMutex) {
        // First trigger: the windows are set outright. For example, trigger T with next 3000,
        // interval 0 and cap 20000 gives end T+23000.
        if (mRecordTriggerTime == Long.MAX_VALUE) {
            bFoundKeyFrame = false;
            mRecordFormerMs = former;
            mRecordNextMs = next;
            mRecordIntervalMs = interval;
            mRecordTriggerTime = System.currentTimeMillis();
            mRecordEndTime = mRecordTriggerTime + mRecordNextMs + mRecordIntervalMs + mConfigMaxFormer;
        } else {
            // Repeat trigger: the windows only grow, the trigger time moves to now, and the
            // barrier is pushed to at least now+next, so a new kill extends the clip that is being
            // written.
            mRecordFormerMs =  Math.max(mRecordFormerMs,former);
            mRecordTriggerTime = System.currentTimeMillis();
            mRecordEndTime = mRecordTriggerTime + next + interval + mConfigMaxFormer;
            mRecordBarrierTime = Math.max(mRecordBarrierTime,mRecordTriggerTime + next);
            mRecordEndTime = Math.max(mRecordEndTime,mRecordTriggerTime + next + interval + mConfigMaxFormer);
            mRecordNextMs = Math.max(next,mRecordNextMs);
            mRecordIntervalMs = Math.max(interval,mRecordIntervalMs);
            mRecordFormerMs = Math.max(former,mRecordFormerMs);
        }

            // With no open muxer, a new file and entity are built and run() is posted; run()
            // creates the muxer itself.
            if (mMediaMuxer == null) {
                final String fileName = getEntityFileName(statusBoard);
                File videoFile = createVideoFile(statusBoard);
                if (videoFile == null)
                {
                    Log.e(TAG(),"create video file is null : md5 = " + statusBoard.match_md5 + ", file = " + fileName);
                    // Without a file, the timing fields go back to unset and nothing is started.
                    reset();
                    return;
                }

                String filePath = videoFile.getAbsolutePath();
                mEntity = new VideoInfoEntity();
                mEntity.setFile_name(fileName);
                mEntity.setFile_path(filePath);
                mEntity.setMatch_md5(statusBoard.match_md5);
                mEntity.setGame_type(statusBoard.game_type);
                mEntity.setKill_number(statusBoard.kill_number);
                mEntity.setTotal_number(statusBoard.total_number);
                // shark_trigger holds comma-separated trigger times in ms; this is the first
                // entry.
                mEntity.setShark_trigger(String.valueOf(System.currentTimeMillis()));
                mEntity.setRole(statusBoard.role);
                mEntity.setRecord_type(statusBoard.record_type);
                start();
            } else {
                //case  video running status loop double kill
                long appendTime = System.currentTimeMillis();
                // A repeat trigger appends its time and sums the kills, so 2 then 1 gives 3; the
                // total takes the latest value.
                String old_trigger = mEntity.getShark_trigger();//time1,time3
                old_trigger += "," + String.valueOf(appendTime);
                mEntity.setShark_trigger(old_trigger);
                int old_kill = mEntity.getKill_number();
                old_kill += statusBoard.kill_number;
                mEntity.setKill_number(old_kill);
                mEntity.setTotal_number(statusBoard.total_number);
            }
        }

        // Both paths that reach here take the trigger type from the latest params.
        mEntity.setTrigger_type(params.type.ordinal());
        Log.i(TAG(),"triggerRecord - " + this);
    }

    @Override
    public  void reset() {
        //have write the buffer done;
        //after the recorder thread finish. need reset
        mCallback = null;
        bFoundKeyFrame = false;
        mRecordBeginTime = Long.MAX_VALUE;
        mRecordTriggerTime = Long.MAX_VALUE;
        mRecordEndTime = Long.MAX_VALUE;
        mRecordBarrierTime = Long.MAX_VALUE;
    }

    @Override
    public void run() {
        Log.i(TAG() + "_Run",getClass().getSimpleName() + " runnable enter");
        // The muxer is created under the lock so that triggerRecord sees whether it is open.
        synchronized (mMutex) {
            //create the muxer and add the tracks
            initRecordStatus();
        }
        int index  = 0;
        long dataTimeMs = 0;

        CycleRingBuffer cycleRingBuffer = CycleRingBuffer.getInstance();

        // With trigger T and former 7000, the scan starts at the first slot that is empty or holds
        // a sample after T-7000.
        index =  cycleRingBuffer.findPos(mRecordTriggerTime - mRecordFormerMs);
        Log.d(TAG(),"search the index : " + index + " : data = " + cycleRingBuffer.get(index));
        // Phase 1 walks forward to the first key frame so that the file starts on a decodable
        // frame. It gives up if a sample passes the end time.
        while (!isStop()) {
            MediaData data = cycleRingBuffer.get(index);
            if (data == null) {
                continue;
            }

            dataTimeMs = data.getTimeStamp();
            if (dataTimeMs > mRecordEndTime) {
                Log.i(TAG(),String.format("found key frame but dataTimeMs > mRecordEndTime : (%d , %d)",dataTimeMs,mRecordEndTime));
                break;
            }

            if (bFoundKeyFrame) {
                continue;
            }

            if ((data.getBufferInfo().flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
                index ++;
                continue;
            } else {
                bFoundKeyFrame = true;
                mRecordBeginTime = dataTimeMs;
                mEntity.setStart_timestamp(dataTimeMs);
                // How far back the clip reaches is capped by both the former window and the
                // buffered history. For example, trigger T, key frame at T-6500, former 7000, next
                // 3000, interval 0 and cap 20000 give prevTime 6500, barrier T+3000 and end
                // T+23000.
                long prevTime = Math.min(mRecordFormerMs,mRecordTriggerTime - mRecordBeginTime);
                Log.i(TAG(),String.format(" mRecordFormerMs,(mRecordTriggerTime-mRecordBeginTime) :  (%d , %d)",mRecordFormerMs,mRecordTriggerTime-mRecordBeginTime));
                mRecordBarrierTime = mRecordBeginTime + prevTime + mRecordNextMs;
                mRecordEndTime = mRecordBarrierTime + mRecordIntervalMs + mConfigMaxFormer;
                Log.i(TAG(),"KeyFrame Found at : " + index + "- data :" + data + ", mRecordBeginTime = " + mRecordBeginTime + " , mRecordBarrierTime = " + mRecordBarrierTime + " , mRecordEndTime = " + mRecordEndTime);
                break;
            }
        }

        Log.d(TAG(),"phase 2 : write the frames");
        boolean isWrite = false;
        // Phase 2 continues from the key frame's index.
        while (!isStop()) {
            MediaData data = cycleRingBuffer.get(index);
            if (data == null) {
                continue;
            }
            dataTimeMs = data.getTimeStamp();

            if (dataTimeMs > mRecordEndTime) {
                Log.i(TAG(),String.format("write data but dataTimeMs > mRecordEndTime : (%d , %d)",dataTimeMs,mRecordEndTime));
                break;
            }

            // Once something has been written, the loop ends when the wall clock passes the end
            // time, even if no newer sample arrives.
            if (isWrite && System.currentTimeMillis() > mRecordEndTime) {
                Log.i(TAG(),String.format("we have already save the file and current ts > mRecordEndTime : (%d , %d)",System.currentTimeMillis(),mRecordEndTime));
                break;
            }

            // Samples are written until one at or past the barrier is reached; a repeat trigger
            // that moves the barrier lets writing resume.
            if (dataTimeMs < mRecordBarrierTime) {
                int trackIdx = 0;
                isWrite = true;
                int counter = 0;
                Log.i(TAG(),"begin to write : data = " + data);
                while (dataTimeMs < mRecordBarrierTime) {
                    if (isStop()) {
                        break;
                    }

                    data = cycleRingBuffer.get(index);
                    if (data == null) {
                        continue;
                    }
                    // Media type 1 maps to the audio track and 0 to the video track. Samples
                    // without a track, or written while the muxer failed to open, are counted but
                    // not written.
                    trackIdx = getTrackIndex(data.getMediaType());
                    if (trackIdx >= 0 && mMediaMuxer != null) {
                        // The end time and duration use the previous sample's time, because
                        // dataTimeMs is updated only after the write.
                        mEntity.setEnd_timestamp(dataTimeMs);
                        mEntity.setDuration(dataTimeMs - mEntity.getStart_timestamp());
                        mMediaMuxer.writeSampleData(trackIdx, data.getByteBuffer(), data.getBufferInfo());
                    }
                    counter ++;
                    // The loop test uses the sample just written, so the first sample that reaches
                    // the barrier is still written before the loop exits.
                    dataTimeMs = data.getTimeStamp();
                    index ++;
                }

                Log.i(TAG(),"save number:" + counter + " : data = " + data);
            }
        }

        Log.i(TAG(),"Save File " + mEntity + ", mRecordEndTime = " + mRecordEndTime);
        // The file is closed under the lock so that a concurrent trigger does not see a
        // half-closed muxer.
        synchronized (mMutex) {
            if (mMediaMuxer != null) {
                deInitRecordStatus();
                Log.i(TAG(),"stop recorder with buffer");
            }

            reset();
        }

        Log.i(TAG()+"_Run",getClass().getSimpleName() + " runnable exit");
        return ;
    }

    private void initRecordStatus() {
        try {
            // Video is added before audio, and a missing format adds no track. On any failure the
            // muxer stays null, so nothing is written and no callback fires.
            mMediaMuxer = new MediaMuxer(mEntity.getFile_path(),MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat format;
            format = mHashMap.get(VIDEO_FORMAT);
            if (format != null) {
                mVideoTrackIdx = mMediaMuxer.addTrack(format);
            }

            format = mHashMap.get(AUDIO_FORMAT);
            if (format != null) {
                mAudioTrackIdx = mMediaMuxer.addTrack(format);
            }

            mMediaMuxer.start();
        } catch (IOException ioe) {
            Log.v(TAG(),"Error when create muxer, " + ioe);
            mMediaMuxer = null;
        } catch (Exception e) {
            Log.v(TAG(),"Unknown error when create muxer, " + e);
            mMediaMuxer = null;
        }
    }

    private void deInitRecordStatus() {

        if (mMediaMuxer == null) {
            return  ;
        }

        boolean isStoped = true;
        boolean isReleased = false;
        try {
            // Stop and release are tried separately, so release still runs when stop throws.
            mMediaMuxer.stop();
            isStoped = true;
        } catch (Exception e) {
            Log.v(TAG(),"Error when stop muxer, " + e);
            isStoped = false;
        }
        try {
            mMediaMuxer.release();
            Log.d(TAG(),"mMuxer release done with normal flow");
            isReleased = true;
        } catch (Exception e) {
            Log.w(TAG(),"no file record with muxer start ,so just release") ;
        }
        // Clearing the muxer makes the next triggerRecord start a new file.
        mMediaMuxer = null;
        // the file is reported only when both stop and release succeeded
        if (mCallback != null && isStoped && isReleased) {
            mCallback.dataSavedDone(this, mEntity);
        }
        // reset() also clears mCallback, so each callback fires at most once per clip.
        reset();
    }

    @Override
    public String toString() {
        return "FlexibleSaver 0x: " + Integer.toHexString(hashCode()) + "- mRecordBarrierTime = " + mRecordBarrierTime + ", mRecordEndTime = " + mRecordEndTime + " : " + mEntity;
    }

    /**
     * The tag comes from the runtime class, so subclasses log under their own name.
     */
    public String TAG() {
        return  getClass().getSimpleName();
    }
}
