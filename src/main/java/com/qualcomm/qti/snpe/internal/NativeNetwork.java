/*
 * Bridges a native neural network to Java: either constructor packs builder settings into a
 * bundle, creates the native network from an in-memory model or a file path, then reads and caches
 * model metadata and checks the requested output layers against it. Float execution validates
 * input tensors, sends a header bundle plus each tensor's direct buffer to the native forward call
 * and unpacks the results into new tensors. User-buffer execution sends only tensor handles and
 * afterwards updates quantization fields of TF8 outputs. The native handle is freed once by
 * release or finalization.
 */
package com.qualcomm.qti.snpe.internal;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.qualcomm.qti.snpe.FloatTensor;
import com.qualcomm.qti.snpe.NeuralNetwork;
import com.qualcomm.qti.snpe.SnpeError;
import com.qualcomm.qti.snpe.SnpeError.Error;
import com.qualcomm.qti.snpe.TF8UserBufferTensor;
import com.qualcomm.qti.snpe.Tensor;
import com.qualcomm.qti.snpe.TensorAttributes;
import com.qualcomm.qti.snpe.UserBufferTensor;
import com.qualcomm.qti.snpe.internal.util.JniInputBundle;
import com.qualcomm.qti.snpe.internal.util.JniOutputBundle;
import com.qualcomm.qti.snpe.internal.util.NativeBufferOutputStream;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JNI wrapper for native SNPE NeuralNetwork class
 */
public final class NativeNetwork implements NeuralNetwork {

  /**
   * Shared by all instances; isRuntimeAvailable queries native code and overwrites the entry
   * before each read, so the map holds only the latest answer per runtime and is never read
   * without a fresh query.
   */
  private static HashMap<Runtime, Boolean> mRuntimeAvailability = new HashMap<Runtime, Boolean>();
  /**
   * Nonzero while the native network is alive; doRelease sets it to 0.
   */
  private long mNativeHandle;
  private Set<String> mOutputLayerNames;
  private boolean mIsDebugEnabled;
  private Runtime mTargetRuntime;
  private TensorAttributesMap mInputTensors;
  private TensorAttributesMap mOutputTensors;
  private String mModelVersion;

  /**
   * The static lock keeps the put and the following get together, so the returned value is the one
   * just stored.
   */
  public static synchronized boolean isRuntimeAvailable(Runtime runtime, RuntimeCheckOption runtimeCheckOption) {
    try {
      mRuntimeAvailability.put(runtime, nativeIsRuntimeAvailable(runtime.ordinal, runtimeCheckOption.ordinal));
    } catch (IllegalStateException e) {
      throw SnpeError.getInstance().getSnpeNativeError(e.getMessage());
    }
    return mRuntimeAvailability.get(runtime);
  }

  public NativeNetwork(Runtime targetRuntime,
      NativeBufferOutputStream modelBuffer,
      Set<String> outputLayerNames,
      boolean isDebugEnabled,
      PerformanceProfile performanceProfile,
      ExecutionPriorityHint executionPriorityHint,
      boolean enableUnsignedModel,
      boolean usesUserBuffers,
      boolean usesInitCaching,
      boolean useCpuFixedpointMode,
      boolean enableOpenGLBuffer,
      String sysReleaseFilePath,
      String udoPackagePathList,
      Map<String, int[]> bufferDimensionMap) {
    JniInputBundle jniInputBundle = createInitBundle(targetRuntime,
        outputLayerNames,
        isDebugEnabled,
        performanceProfile,
        executionPriorityHint,
        enableUnsignedModel,
        usesUserBuffers,
        usesInitCaching,
        useCpuFixedpointMode,
        enableOpenGLBuffer,
        sysReleaseFilePath,
        udoPackagePathList,
        bufferDimensionMap);

    final ByteBuffer bundleBuffer = jniInputBundle.marshall();
    // Configuration is marshalled before the timer starts, so the logged time covers only native
    // creation.
    final long start = SystemClock.elapsedRealtime();

    try {
      mNativeHandle = nativeInitFromBuffer(modelBuffer.getNativeAddress(),
          bundleBuffer,
          bundleBuffer.capacity());
    } catch (IllegalStateException e) {
      throw SnpeError.getInstance().getSnpeNativeError(e.getMessage());
    }

    final long end = SystemClock.elapsedRealtime();
    if (isDebugEnabled) {
      Log.d("snpe-android", "Network initialization took " + (end - start) + " ms");
    }

    // Metadata can only be read once a handle exists; a requested output layer the model lacks
    // throws ILLEGAL_SELECTED_LAYER from here.
    init(targetRuntime, outputLayerNames, isDebugEnabled);
  }

  private void init(Runtime targetRuntime,
                    Set<String> outputLayerNames,
                    boolean isDebugEnabled) {
    final JniOutputBundle outputBundle;
    try {
      outputBundle = nativeGetModelMetadata(mNativeHandle);
    } catch (IllegalStateException e) {
      throw SnpeError.getInstance().getSnpeNativeError(e.getMessage());
    }

    // Cache model metadata
    mModelVersion = outputBundle.readString();
    mOutputLayerNames = readOutputLayerNames(outputBundle);
    mInputTensors = new TensorAttributesMap(outputBundle);
    mOutputTensors = new TensorAttributesMap(outputBundle);

    mTargetRuntime = targetRuntime;
    mIsDebugEnabled = isDebugEnabled;

    // Compares the caller's requested names with the model's output layer names just read.
    assertSelectedOutputLayer(mOutputLayerNames, outputLayerNames);
  }

  // Creating network from an on-disk file
  public NativeNetwork(Runtime targetRuntime,
      File compressedModel,
      Set<String> outputLayerNames,
      boolean isDebugEnabled,
      PerformanceProfile performanceProfile,
      ExecutionPriorityHint executionPriorityHint,
      boolean enableUnsignedModel,
      boolean usesUserBuffers,
      boolean usesInitCaching,
      boolean useCpuFixedpointMode,
      boolean enableOpenGLBuffer,
      String sysReleaseFilePath,
      String udoPackagePathList,
      Map<String, int[]> bufferDimensionMap) {
    JniInputBundle jniInputBundle = createInitBundle(targetRuntime,
        outputLayerNames,
        isDebugEnabled,
        performanceProfile,
        executionPriorityHint,
        enableUnsignedModel,
        usesUserBuffers,
        usesInitCaching,
        useCpuFixedpointMode,
        enableOpenGLBuffer,
        sysReleaseFilePath,
        udoPackagePathList,
        bufferDimensionMap);

    final ByteBuffer bundleBuffer = jniInputBundle.marshall();
    final long start = SystemClock.elapsedRealtime();

    try {
      // The absolute path is sent, so a relative File is first resolved against the process's
      // current directory.
      mNativeHandle = nativeInitFromFile(compressedModel.getAbsolutePath(),
          bundleBuffer,
          bundleBuffer.capacity());
    } catch (IllegalStateException e) {
      throw SnpeError.getInstance().getSnpeNativeError(e.getMessage());
    }

    final long end = SystemClock.elapsedRealtime();
    if (isDebugEnabled) {
      Log.d("snpe-android", "Network initialization took " + (end - start) + " ms");
    }
    init(targetRuntime, outputLayerNames, isDebugEnabled);
  }

  @Override
  public Map<String, FloatTensor> execute(Map<String, FloatTensor> inputValues) {
    // Null or empty inputs are rejected before any native work.
    if (inputValues == null || inputValues.isEmpty()) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_INPUT_TENSOR_NULL_EMPTY);
    }

    // Check for null tensors and cast to NativeTensor
    Map<String, NativeFloatTensor> nativeTensors = new HashMap<String, NativeFloatTensor>();

    // Each entry must be a non-null NativeFloatTensor whose name is a model input and whose shape
    // matches the model's dims; the first failure throws and nothing is sent.
    for (String name : inputValues.keySet()) {
      Tensor tensor = inputValues.get(name);
      assertInputTensor(name, tensor);
      nativeTensors.put(name, NativeFloatTensor.class.cast(tensor));
    }

    JniInputBundle inputBundle = new JniInputBundle();
    // The returned buffers follow the order their headers were written, so the native side can
    // pair the i-th header with the i-th buffer.
    List<ByteBuffer> byteBuffers = writeInputTensors(inputBundle, nativeTensors);
    ByteBuffer bundleBuffer = inputBundle.marshall();
    long start = SystemClock.elapsedRealtime();

    JniOutputBundle outputBundle;
    try {
      // Caller tensors are not filled in; the native call returns a bundle that readOutputTensors
      // turns into fresh tensors.
      outputBundle = nativeForward(mNativeHandle,
          bundleBuffer,
          bundleBuffer.capacity(),
          byteBuffers.toArray(new ByteBuffer[byteBuffers.size()]));
    } catch (IllegalStateException e) {
      throw SnpeError.getInstance().getSnpeNativeError(e.getMessage());
    }

    long end = SystemClock.elapsedRealtime();
    if (mIsDebugEnabled) {
      Log.d("snpe-android", "Network forward took " + (end - start) + " ms");
    }

    return readOutputTensors(outputBundle);
  }

  @Override
  public boolean execute(Map<String, ? extends UserBufferTensor> inputValues,
      Map<String, ? extends UserBufferTensor> outputValues) {
    if (null == inputValues || inputValues.isEmpty()) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_INPUT_TENSOR_NULL_EMPTY);
    }

    if (null == outputValues || outputValues.isEmpty()) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_OUTPUT_TENSOR_NULL_EMPTY);
    }

    // Check the inputs
    for (String name : inputValues.keySet()) {
      // This overload checks only null, NativeUserBufferHandle type and name; unlike the float
      // path, no shape is compared.
      assertInputTensor(name, inputValues.get(name));
    }

    // Check the outputs
    for (String name : outputValues.keySet()) {
      assertOutputTensor(name, outputValues.get(name));
    }

    JniInputBundle inputBundle = new JniInputBundle();
    // Inputs then outputs, each section a count followed by handle and name pairs; the native side
    // reads the two sections in this order.
    writeUserBufferTensors(inputBundle, inputValues);
    writeUserBufferTensors(inputBundle, outputValues);

    ByteBuffer bundleBuffer = inputBundle.marshall();
    long start = SystemClock.elapsedRealtime();

    JniOutputBundle outputBundle;
    try {
      outputBundle = nativeUserBufferForward(mNativeHandle,
          bundleBuffer,
          bundleBuffer.capacity());
    } catch (Exception e) {
      // Here any Exception, not only IllegalStateException, becomes the SDK's native error.
      throw SnpeError.getInstance().getSnpeNativeError(e.getMessage());
    }
    long end = SystemClock.elapsedRealtime();
    if (mIsDebugEnabled) {
      Log.d("snpe-android", "Network forward took " + (end - start) + " ms");
    }

    // Result is false when the native side reports an output name the caller did not supply.
    return readOutputUserBufferTensors(outputBundle, outputValues);
  }

  @Override
  public FloatTensor createFloatTensor(int... shape) {
    if (shape == null || shape.length == 0) {
      throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_TENSOR_SHAPE_NULL_EMPTY);
    }

    // Every dimension must be at least 1; shape {1, 0, 3} fails on the 0 with ILLEGAL_SHAPE_DIM.
    for (int dim: shape) {
      if (dim < 1) {
        throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_SHAPE_DIM);
      }
    }
    return new NativeFloatTensor(shape);
  }

  @Override
  public TF8UserBufferTensor createTF8UserBufferTensor(int bufferSize, int[] stride, int exactStep,
      float quantizedStep, ByteBuffer buffer) {
    // Checks run in this order and the first failure picks the error: positive size, every stride
    // at least 1, exactStep within 0 to 255, positive quantizedStep, non-null buffer.
    if (bufferSize <= 0) {
      throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_BUFFER_SIZE);
    }

    for (int dim : stride) {
      if (dim < 1) {
        throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_STRIDE);
      }
    }

    if (exactStep < 0 || exactStep > 255) {
      throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_STEP_ZERO);
    }

    if (quantizedStep <= 0.0) {
      throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_STEP_VALUE);
    }

    if (buffer == null) {
      throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_BUFFER_NULL);
    }
    return new NativeTF8UserBufferTensor(bufferSize, stride, exactStep, quantizedStep, buffer);
  }

  //
  // Methods to get model metadata.
  //
  @Override
  public Map<String, int[]> getInputTensorsShapes() {
    // A fresh map, so callers can add or remove entries without touching cached metadata; the int
    // arrays inside are not copied here.
    return new HashMap<String, int[]>(mInputTensors.getTensorShapes());
  }

  @Override
  public Map<String, int[]> getOutputTensorsShapes() {
    return new HashMap<String, int[]>(mOutputTensors.getTensorShapes());
  }

  @Override
  public Set<String> getInputTensorsNames() {
    return mInputTensors.keySet();
  }

  @Override
  public Set<String> getOutputTensorsNames() {
    return mOutputTensors.keySet();
  }

  @Override
  public TensorAttributes getTensorAttributes(String name) {
    // Inputs are searched first, so a name present in both maps yields its input attributes;
    // unknown names throw ILLEGAL_TENSOR_NAME.
    if (mInputTensors.containsKey(name)) {
      return mInputTensors.get(name);
    } else if (mOutputTensors.containsKey(name)) {
      return mOutputTensors.get(name);
    }
    throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_TENSOR_NAME, name);
  }

  @Override
  public String getModelVersion() {
    return mModelVersion;
  }

  @Override
  public Runtime getRuntime() {
    return mTargetRuntime;
  }

  @Override
  public Set<String> getOutputLayers() {
    // Returns the cached set itself, not a copy.
    return mOutputLayerNames;
  }

  @Override
  public synchronized void release() {
    // A second release throws; finalize goes straight to doRelease, which skips a zero handle.
    if (mNativeHandle == 0) {
      throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_NETWORK_RELEASE);
    }
    doRelease();
  }

  /**
   * Releases any associated native resources
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    doRelease();
  }

  private void doRelease() {
    if (mNativeHandle != 0) {
      try	{
        nativeRelease(mNativeHandle);
      } catch (IllegalStateException e) {
        throw SnpeError.getInstance().getSnpeNativeError(e.getMessage());
      }
      // Zeroed only after nativeRelease returns, so a failing release leaves the handle set.
      mNativeHandle = 0;
    }
  }

  /**
   * Layout is a count followed by that many strings; repeated names collapse in the set.
   */
  private static Set<String> readOutputLayerNames(JniOutputBundle outputBundle) {
    Set<String> names = new HashSet<String>();
    int nOutputs = outputBundle.readInt();
    for (int i = 0; i < nOutputs; ++i) {
      names.add(outputBundle.readString());
    }
    return names;
  }

  /**
   * Every requested name must appear among the model's names, and an empty request passes; model
   * outputs {a, b} with request {b, c} throws naming c.
   */
  private static void assertSelectedOutputLayer(Set<String> outputLayerNames, Set<String> selectedOutputLayerNames) {
    for (String name : selectedOutputLayerNames) {
      if (!outputLayerNames.contains(name)) {
        throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_SELECTED_LAYER, name);
      }
    }
  }

  // Packs NetworkBuilder configuration to a JniInputBundle to transmit to JNI layer
  private static JniInputBundle createInitBundle(Runtime targetRuntime,
      Set<String> outputLayerNames,
      boolean isDebugEnabled,
      PerformanceProfile performanceProfile,
      ExecutionPriorityHint executionPriorityHint,
      boolean enableUnsignedModel,
      boolean usesUserBuffers,
      boolean usesInitCaching,
      boolean useCpuFixedpointMode,
      boolean enableOpenGLBuffer,
      String sysReleaseFilePath,
      String udoPackagePathList,
      Map<String, int[]> bufferDimensionMap) {
    // The native parser must read fields in exactly this order: three enum ordinals (runtime,
    // performance profile, priority hint), output layer names, six booleans, two strings, then the
    // dimension map as a count and a name plus dims per entry; bufferDimensionMap must be non-null
    // because its size is written unconditionally.
    JniInputBundle jniInputBundle = new JniInputBundle();
    jniInputBundle.writeInt(targetRuntime.ordinal);
    jniInputBundle.writeInt(performanceProfile.ordinal);
    jniInputBundle.writeInt(executionPriorityHint.ordinal);
    jniInputBundle.writeStrings(outputLayerNames);
    jniInputBundle.writeBoolean(isDebugEnabled);
    jniInputBundle.writeBoolean(enableUnsignedModel);
    jniInputBundle.writeBoolean(usesUserBuffers);
    jniInputBundle.writeBoolean(usesInitCaching);
    jniInputBundle.writeBoolean(useCpuFixedpointMode);
    jniInputBundle.writeBoolean(enableOpenGLBuffer);
    jniInputBundle.writeString(sysReleaseFilePath);
    jniInputBundle.writeString(udoPackagePathList);
    jniInputBundle.writeInt(bufferDimensionMap.size());
    for (Map.Entry<String, int[]> entry : bufferDimensionMap.entrySet()) {
      jniInputBundle.writeString(entry.getKey());
      jniInputBundle.writeInts(entry.getValue());
    }
    return jniInputBundle;
  }

  // Unmarshalls native output bundle into Java FloatTensors
  private Map<String, FloatTensor> readOutputTensors(JniOutputBundle outputBundle) {
    // Keyed by name, so if the native side repeated a name the later tensor replaces the earlier
    // one.
    Map<String, FloatTensor> outputTensors = new HashMap<String, FloatTensor>();
    int nTensors = outputBundle.readInt();

    for (int i = 0; i < nTensors; ++i) {
      Pair<String, FloatTensor> tensorEntry = readTensor(outputBundle);
      outputTensors.put(tensorEntry.first, tensorEntry.second);
    }

    return outputTensors;
  }

  // Unmarshalls native output bundle into Java UserBufferTensors
  private boolean readOutputUserBufferTensors(JniOutputBundle outputBundle,
      Map<String, ? extends UserBufferTensor> outputUserBufferTensors) {
    // Stops at the first name the caller did not pass and returns false, leaving later entries
    // unread while tensors before it have already been updated.
    int nTensors = outputBundle.readInt();
    for (int i = 0; i < nTensors; ++i) {
      String tensorName = outputBundle.readString();
      if (!outputUserBufferTensors.containsKey(tensorName)) {
        return false;
      }

      UserBufferTensor userBufferTensor = outputUserBufferTensors.get(tensorName);
      readUserBufferTensor(outputBundle, userBufferTensor);
    }

    return true;
  }

  // Reads the native output bundle associated with a UserBufferTensor
  private void readUserBufferTensor(JniOutputBundle outputBundle, UserBufferTensor userBufferTensor) {
    UserBufferTensor.Encoding encoding = userBufferTensor.getEncoding();

    // Only TF8 tensors consume bundle data, an int for the exact step followed by a float
    // quantized step size; other encodings read nothing here.
    if (encoding == UserBufferTensor.Encoding.TF8) {
      if (!(userBufferTensor instanceof NativeTF8UserBufferTensor)) {
        throw SnpeError.getInstance().getIllegalError(Error.ILLEGAL_USER_BUFFER_TENSOR);
      }

      NativeTF8UserBufferTensor tf8UserBufferTensor = NativeTF8UserBufferTensor.class.cast(userBufferTensor);
      tf8UserBufferTensor.setStepExactly0(outputBundle.readInt());

      tf8UserBufferTensor.setQuantizedStepSize(outputBundle.readFloat());
    }
  }

  // Unmarshalls the native output FloatTensor into a Java FloatTensor
  private Pair<String, FloatTensor> readTensor(JniOutputBundle outputBundle) {
    // Per tensor the bundle holds the name, the shape array, then the flat float data.
    String name = outputBundle.readString();
    int[] shape = outputBundle.readIntArray();
    float[] data = outputBundle.readFloatArray();

    // Each output gets its own native handle through the NativeFloatTensor constructor, which the
    // caller then owns and may release.
    NativeFloatTensor tensor = new NativeFloatTensor(shape);
    // All data.length floats go in with one write, at the position an empty index array gives.
    tensor.write(data, 0, data.length, new int[]{});

    return Pair.create(name, (FloatTensor) tensor);
  }

  // Writes the Java FloatTensors into the JniInputBundle to transmit to native layer
  private List<ByteBuffer> writeInputTensors(JniInputBundle inputBundle,
                                             Map<String, NativeFloatTensor> tensors) {
    inputBundle.writeInt(tensors.size());

    List<ByteBuffer> byteBuffers = new LinkedList<ByteBuffer>();

    for (String tensorName : tensors.keySet()) {
      byteBuffers.add(writeTensor(inputBundle, tensorName, tensors.get(tensorName)));
    }

    return byteBuffers;
  }

  private ByteBuffer writeTensor(JniInputBundle inputBundle, String name, NativeFloatTensor tensor) {
    // Header per tensor: native handle, name, then byte capacity of its data buffer; the buffer
    // itself travels separately in the returned list.
    inputBundle.writeLong(tensor.getNativeHandle());
    inputBundle.writeString(name);
    ByteBuffer byteBuffer = tensor.asByteBuffer();
    inputBundle.writeInt(byteBuffer.capacity());

    return byteBuffer;
  }

  // Writes the Java UserBufferTensors into the JniInputBundle to transmit to native layer
  private void writeUserBufferTensors(JniInputBundle inputBundle, Map<String, ? extends UserBufferTensor> tensors) {
    inputBundle.writeInt(tensors.size());

    for (String tensorName: tensors.keySet()) {
      // The cast relies on assertInputTensor and assertOutputTensor having checked every value for
      // NativeUserBufferHandle.
      inputBundle.writeLong(NativeUserBufferHandle.class.cast(tensors.get(tensorName)).getNativeHandle());
      inputBundle.writeString(tensorName);
    }
  }

  private void assertInputTensor(String name, Tensor tensor) {
    if (tensor == null) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_TENSOR_NULL, name);
    }

    // Checked after null so a null tensor gets the name-specific error.
    if (!(tensor instanceof NativeFloatTensor)) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_TENSOR_INSTANCE, NativeFloatTensor.class + "");
    }

    if (!mInputTensors.containsKey(name)) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_INPUT_NETWORK_TENSORS, name);
    }
    // The model's cached dims for this input are compared with the tensor's own shape.
    TensorUtil.assertShape(name, mInputTensors.get(name).getDims(), tensor.getShape());
  }

  private void assertInputTensor(String name, UserBufferTensor tensor) {
    if (tensor == null) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_TENSOR_NULL, name);
    }

    if (!(tensor instanceof NativeUserBufferHandle)) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_TENSOR_INSTANCE, NativeUserBufferHandle.class + "");
    }

    if (!mInputTensors.containsKey(name)) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_INPUT_NETWORK_TENSORS, name);
    }
  }

  private void assertOutputTensor(String name, UserBufferTensor tensor) {
    if (tensor == null) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_TENSOR_NULL, name);
    }

    if (!(tensor instanceof NativeUserBufferHandle)) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_OUTPUT_INSTANCE, NativeUserBufferHandle.class + "");
    }

    if (!mOutputTensors.containsKey(name)) {
      throw SnpeError.getInstance().getInvalidInputError(Error.INVALID_OUTPUT_NETWORK_TENSORS, name);
    }
  }

  //
  // Native methods bound to JNI
  //
  private static native boolean nativeIsRuntimeAvailable(int runtimeOrdinal, int runtimeCheckOptionOrdinal);

  private native long nativeInitFromBuffer(long nativeBufferOuStream,
                                           ByteBuffer initBundle, int bundleSize);

  private native long nativeInitFromFile(String compressedModelPath, ByteBuffer initBundle,
                                         int bundleSize);

  private native JniOutputBundle nativeGetModelMetadata(long nativeHandle);

  /**
   * inputTensors holds the direct buffers in the same order as the tensor headers in inputBundle.
   */
  private native JniOutputBundle nativeForward(long nativeHandle,
                                               ByteBuffer inputBundle,
                                               int bundleSize,
                                               ByteBuffer[] inputTensors);

  private native JniOutputBundle nativeUserBufferForward(long nativeHandle,
                                                         ByteBuffer inputBundle,
                                                         int bundleSize);

  private native void nativeRelease(long nativeHandle);
}
