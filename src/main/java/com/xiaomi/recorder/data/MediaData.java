/*
 * Holds one encoded media sample with its metadata as a private copy, so the caller's codec buffer
 * can be reused once the constructor returns. The constructor copies the source's remaining bytes
 * into a new array and builds a fresh BufferInfo for that copy, while media type, an extra
 * timestamp and a debug index are stored as given; clear drops the copy when the sample is done.
 */
package com.xiaomi.recorder.data;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class MediaData {

    public static final int MEDIA_VIDEO = 0x00;
    public static final int MEDIA_AUDIO = 0x01;

    private MediaCodec.BufferInfo mBufferInfo;
    private ByteBuffer mByteBuffer;
    private int mMediaType;
    private long mTimeStamp;
    private int mDebugIndex;
    private boolean IS_RINGBUFFER = false;

    /**
     * Copies into the shared MediaBufferPool array instead of a new one; the returned view shares
     * that array and starts at the pool offset, so its position is that offset rather than 0, and
     * a negative offset (pool full) raises an exception.
     */
    public ByteBuffer deepCopyByteBufferWithRingBuffer(ByteBuffer source) {
        byte[] mPool = MediaBufferPool.getInstance().getBuffer();

        int size = source.remaining();
        int offset = MediaBufferPool.getInstance().getOffset(size);
        if (offset < 0) {
            throw new RuntimeException("deepCopy with null ByteBuffer returned");
        }

        source.get(mPool, offset, size);
        return ByteBuffer.wrap(mPool, offset, size);
    }

    /**
     * Consumes the source, whose position ends at its limit: position 10 and limit 110 give a
     * 100-byte copy at position 0.
     */
    public ByteBuffer deepCopyByteBuffer(ByteBuffer source) {
        int size = source.remaining();
        byte[] datas = new byte[size];
        source.get(datas, 0, size);

        return ByteBuffer.wrap(datas);
    }

    public MediaData(ByteBuffer byteBuffer, int mediaType, MediaCodec.BufferInfo bufferInfo, long timeStamp) {
        this(byteBuffer, mediaType, bufferInfo, timeStamp, 0);
    }

    public MediaData(ByteBuffer byteBuffer, int mediaType, MediaCodec.BufferInfo bufferInfo, long timeStamp, int debugIdx) {
        mByteBuffer = deepCopyByteBuffer(byteBuffer);

        mMediaType = mediaType;
        mBufferInfo = new MediaCodec.BufferInfo();
        // The offset is the copy's position, 0, while size comes from the caller's info rather
        // than from the copied byte count.
        mBufferInfo.set(mByteBuffer.position(), bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);

        mTimeStamp = timeStamp;
        mDebugIndex = debugIdx;
    }

    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return mBufferInfo;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getDebugIndex() {
        return mDebugIndex;
    }


    public void clear() {
        if (mByteBuffer != null) {
            if (IS_RINGBUFFER) {
                MediaBufferPool.getInstance().releaseBuffer(mByteBuffer.remaining());
            }
            mByteBuffer.clear();
            mByteBuffer = null;
        }
    }

    @Override
    public String toString() {
        return "MediaData { " + "mTimeStamp =" + mTimeStamp + ", mDebugIndex =" + mDebugIndex + ", mMediaType =" + mMediaType + " }"
                ;
    }
}
