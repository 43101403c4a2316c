/*
 * Wraps a native float tensor: the constructor registers the shape with the native layer and keeps
 * the returned handle, while the element data live in a Java-side direct buffer that the read and
 * write methods reach through a float view. NativeNetwork takes that buffer and the handle for a
 * forward pass, and release or finalization frees the handle once.
 */
package com.qualcomm.qti.snpe.internal;

import com.qualcomm.qti.snpe.FloatTensor;
import com.qualcomm.qti.snpe.SnpeError;
import com.qualcomm.qti.snpe.SnpeError.Error;
import com.qualcomm.qti.snpe.internal.util.JniInputBundle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * JNI wrapper for native FloatTensor
 */
final class NativeFloatTensor extends FloatTensor {

  private static final int FLOAT_SIZE_BYTES = 4;
  /**
   * Handle value nativeInit returns when the native tensor could not be created.
   */
  private static final int JNI_ERROR = -1;
  private final ByteBuffer mByteBuffer;
  private final FloatBuffer mFloatBufferView;

  /**
   * Zero once released; release and doRelease use zero to recognize a freed tensor.
   */
  private long mNativeHandle;

  NativeFloatTensor(int[] shape) {
    super(shape);
    final JniInputBundle bundle = new JniInputBundle();
    // Bundle layout is the dimension count followed by each dimension, so shape {1, 224, 224, 3}
    // writes 4, 1, 224, 224, 3.
    writeShape(bundle, shape);

    final ByteBuffer buffer = bundle.marshall();

    try {
      mNativeHandle = nativeInit(buffer, buffer.capacity());
    } catch (IllegalStateException e) {
      // Native failures surfacing as IllegalStateException are rethrown as the SDK's native error
      // with the same message.
      throw SnpeError.getInstance().getSnpeNativeError(e.getMessage());
    }

    if (mNativeHandle == JNI_ERROR) {
      throw SnpeError.getInstance().getIllegalError(Error.TENSOR_CREATION_ERROR);
    }

    // Allocated only after the native handle checks out; the size is TensorUtil.sizeOf(shape)
    // times 4 bytes, so a result of 6 gives 24 bytes, in the platform's native byte order.
    mByteBuffer = ByteBuffer.allocateDirect(TensorUtil.sizeOf(shape) * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder());
    // The float view shares the byte buffer's memory, so values written through it are what
    // asByteBuffer hands to the network.
    mFloatBufferView = mByteBuffer.asFloatBuffer();
  }

  private static void writeShape(JniInputBundle bundle, int[] shape) {
    bundle.writeInt(shape.length);
    for (int dim : shape) {
      bundle.writeInt(dim);
    }
  }

  @Override
  public void write(float[] src, int srcOffset, int size, int... dstPosition) {
    ((Buffer) mFloatBufferView).clear();

    // Each access first clears the view so the limit is the full capacity, then seeks to the
    // flattened index TensorUtil.position derives from the shape and indices; put throws if the
    // values run past the end.
    int position = TensorUtil.position(getShape(), dstPosition);
    ((Buffer) mFloatBufferView).position(position);
    mFloatBufferView.put(src, srcOffset, size);
  }

  @Override
  public void write(float f, int... dstPosition) {
    ((Buffer) mFloatBufferView).clear();

    int position = TensorUtil.position(getShape(), dstPosition);
    ((Buffer) mFloatBufferView).position(position);
    mFloatBufferView.put(f);
  }

  @Override
  public int read(float[] dst, int dstOffset, int size, int... srcPosition) {
    ((Buffer) mFloatBufferView).clear();

    int position = TensorUtil.position(getShape(), srcPosition);
    ((Buffer) mFloatBufferView).position(position);
    mFloatBufferView.get(dst, dstOffset, size);

    // Returns the requested size unchanged; a short buffer makes get throw rather than read fewer
    // values.
    return size;
  }

  @Override
  public float read(int... srcPosition) {
    ((Buffer) mFloatBufferView).clear();

    int position = TensorUtil.position(getShape(), srcPosition);
    ((Buffer) mFloatBufferView).position(position);
    return mFloatBufferView.get();
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    doRelease();
  }

  @Override
  public synchronized void release() {
    // A second explicit release throws, while doRelease alone does nothing on a zero handle, so
    // finalization after release frees nothing twice.
    if (mNativeHandle == 0) {
      throw SnpeError.getInstance().getIllegalError(Error.TENSOR_RELEASE_ERROR);
    }
    doRelease();
  }

  private void doRelease() {
    if (mNativeHandle != 0) {
      try {
        nativeRelease(mNativeHandle);
      } catch (Exception e) {
        throw SnpeError.getInstance().getSnpeNativeError(e.getMessage());
      }
      // Zeroed only after nativeRelease returns; if it throws, the handle keeps its value.
      mNativeHandle = 0;
    }
  }

  /**
   * Returns the data buffer itself, not a copy.
   */
  ByteBuffer asByteBuffer() {
    return mByteBuffer;
  }

  long getNativeHandle() {
    return mNativeHandle;
  }

  private native long nativeInit(ByteBuffer buffer, int bufferSize);

  private native void nativeRelease(long basePointer);

}
