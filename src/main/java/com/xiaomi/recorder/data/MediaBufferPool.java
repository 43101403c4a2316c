package com.xiaomi.recorder.data;

import android.util.Log;

/**
 * One shared byte array handed out by offset. mCount is the number of bytes in use, mHead is where
 * the next block starts, and maxCount keeps the highest mCount seen.
 */
public class MediaBufferPool {
    private static final String TAG = MediaBufferPool.class.getSimpleName();
    private static final int POOL_SIZE = 20480000;

    private byte[] mPool;
    private int mCount;
    private int mHead;
    private int maxCount;

    public static MediaBufferPool getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final MediaBufferPool instance = new MediaBufferPool(POOL_SIZE);
    }

    private MediaBufferPool(int poolSize) {
        mPool = new byte[poolSize];
        maxCount = 0;
        mCount = 0;
        mHead = 0;
    }

    public byte[] getBuffer() {
        return mPool;
    }

    /**
     * Returns the start of a block of size bytes, or -1 when the bytes in use would exceed
     * POOL_SIZE.
     */
    public int getOffset(int size) {
        if (mCount + size > POOL_SIZE) {
            Log.e(TAG, "MediaBufferPool is full with alloced : " + mCount + ", new alloc :" + size);
            return -1;
        }
        int offset = mHead;
        mCount += size;
        if (maxCount < mCount) {
            Log.i(TAG + "_maxCount", "maxCount = " + maxCount);
            maxCount = mCount;
        }
        // The head only advances when the block ends strictly before POOL_SIZE. Otherwise this
        // call returns 0 and the head moves past the block at 0.
        if (mHead + size < POOL_SIZE) {
            mHead += size;
            return offset;
        }
        // not enough room at the tail: wrap around to the start of the pool
        mHead = size;
        return 0;
    }

    /**
     * A release that would bring the count to zero or below is ignored.
     */
    public void releaseBuffer(int size) {
        if (mCount - size > 0) {
            mCount -= size;
        }
    }

    public int getCount() {
        return mCount;
    }

    public void reset() {
        mCount = 0;
        mHead = 0;
    }

}
