package com.xiaomi.recorder.base;

import com.xiaomi.recorder.data.MediaData;

import java.util.Arrays;

/**
 * Fixed-size ring of media samples shared through getInstance(); when full, the oldest sample is
 * released and overwritten.
 */
public final class CycleRingBuffer {
    public static final int POOL_SIZE = 2560;
    private String TAG = CycleRingBuffer.class.getSimpleName();
    private MediaData[] mRingBuffer;
    private int mBufferSize;
    private int mHead;
    private int mTail;

    private static class SingletonHolder {
        private static final CycleRingBuffer instance = new CycleRingBuffer(POOL_SIZE);
    }

    public static CycleRingBuffer getInstance() {
        return  SingletonHolder.instance;
    }

    public CycleRingBuffer(int bufferSize) {
        mHead = 0;
        mTail = 0;
        mBufferSize = bufferSize;
        mRingBuffer = new MediaData[bufferSize];
        Arrays.fill(mRingBuffer,null);
    }

    private CycleRingBuffer() {
        mHead = 0;
        mTail = 0;
        mBufferSize  = POOL_SIZE;
        mRingBuffer = new MediaData[POOL_SIZE];
    }

    /**
     * Clear the buffer, allowed to write the over the old data
     */
    public synchronized void clear() {
        for (int i = 0; i < mBufferSize; i++) {
            // Walks every slot from the head so each held sample is released exactly once before
            // the array is nulled.
            int removeIdx = (mHead + i) % mBufferSize;
            if (mRingBuffer[removeIdx] != null) {
                mRingBuffer[removeIdx].clear();
            }
        }

        Arrays.fill(mRingBuffer,null);

        mHead = 0;
        mTail = 0;
    }

    public synchronized void put(MediaData data) {

        // One slot stays empty so the tail slot never holds data: an occupied slot after the tail
        // means the ring is full, so that oldest sample is released and the head moves on.
        // Example: with size 2560 and tail 2559 the next tail is 0.
        int next = (mTail + 1) % mBufferSize;
        if (mRingBuffer[next] != null) {
            mRingBuffer[next].clear();
            mRingBuffer[next] = null;
            mHead = (mHead + 1) % mBufferSize;
        }

        mRingBuffer[mTail] = data;
        mTail = next;
    }

    // returns the first slot that is empty or newer than the given time
    public synchronized int findPos(long time) {
        int pos = 0;
        // Fallback when every stored sample is at or before the given time: the newest slot.
        pos = mTail > 0 ? mTail - 1 : 0;
        for (int i = 0; i < mBufferSize; i++) {
            int index = (mHead + i) % mBufferSize;
            MediaData data = mRingBuffer[index];
            // Scan goes oldest to newest, so the first match is the earliest sample after the
            // time, or the first unused slot.
            if (data == null || data.getTimeStamp() > time) {
                return index;
            }
        }
        return  pos;
    }

    public synchronized MediaData get(int index) {
        // Callers may pass an ever-growing index; the modulo wraps it, so 2561 reads slot 1.
        int readIndex = index % mBufferSize;
        // The tail slot is the next one to be written, so it is treated as no data yet.
        if (readIndex == mTail) {
            return null;
        }

        return mRingBuffer[readIndex];
    }

    public synchronized MediaData getCurrent() {
        // Adding the size before the modulo keeps the index non-negative when tail is 0.
        return mRingBuffer[(mTail - 1 + mBufferSize) % mBufferSize];
    }

    /**
     * Not synchronized, so the result may be stale under concurrent put().
     */
    public boolean isEmpty() {
        return mTail == mHead;
    }
}
