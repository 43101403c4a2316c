/*
 * JNI bridge to the native MACE library. Each pair of calls has a creation method and a classify
 * method. The creation method takes CPU/GPU/APU tuning values, a runtime name, model file paths
 * and tensor names. The classify method takes a flat float input and returns a string or a float
 * array. The classify methods take no engine handle, so they run on whatever engine the matching
 * creation call built on the native side.
 */
package com.xiaomi.mace;

public class JniMaceUtils {

    static {
        // Runs once when the class is initialised, so the native library must be loadable before
        // any method here is used; otherwise initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("mace_mobile_jni");
    }

    public static native int createMaceEngine(
            int cpuAffinityPolicy,
            int ompNumThreads,
            int gpuPerfHint,
            int gpuPriorityHint,
            String device,
            int apuCachePolicy,
            String apuBinaryFile,
            String apuStorageFile,

            String modelFile,
            String modelDataFile,

            String modelName,
            String[] inputNames,
            int[] inputShape,
            int[][] outputShape);

    public static native String maceClassify(float[] inputData);

    public static native String maceNumberClassify(float[] inputData);

    public static native int maceNumberClassifyCreateEngine(
            int cpuAffinityPolicy,
            int ompNumThreads,
            int gpuPerfHint,
            int gpuPriorityHint,
            String runtime,
            int apuCachePolicy,

            String apuBinaryFile,
            String apuStorageFile,
            String modelFile,
            String modelDataFile,
            String[] inputNames,
            String[] outputNames
    );

    /**
     * The shown caller passes interleaved RGB floats (224x224x3 values in [-1, 1]) and reads the
     * result as per-class scores, treating null as no output.
     */
    public static native float[] maceRegionClassify(float[] inputImage);


    /**
     * The shown caller treats 0 as success and anything else as failure; inputNames and
     * outputNames are the tensor names the engine binds to.
     */
    public static native int maceRegionClassifyCreateEngine(
            int cpuAffinityPolicy,
            int ompNumThreads,
            int gpuPerfHint,
            int gpuPriorityHint,
            String runtime,
            int apuCachePolicy,

            String apuBinaryFile,
            String apuStorageFile,
            String modelFile,
            String modelDataFile,
            String[] inputNames,
            String[] outputNames
    );

    public static native float[] maceTextDetectorClassify(float[] inputImage, int[] shape, int[] outputShape);



    public static native int maceTextDetectorCreateEngine(
            int cpuAffinityPolicy,
            int ompNumThreads,
            int gpuPerfHint,
            int gpuPriorityHint,
            String runtime,
            int apuCachePolicy,

            String apuBinaryFile,
            String apuStorageFile,
            String modelFile,
            String modelDataFile,
            String[] inputNames,
            String[] outputNames
    );

    public static native float[] maceTextDetectorLTClassify(float[] inputImage, int[] shape, int[] outputShape);

    public static native int maceTextDetectorLTCreateEngine(
            int cpuAffinityPolicy,
            int ompNumThreads,
            int gpuPerfHint,
            int gpuPriorityHint,
            String runtime,
            int apuCachePolicy,

            String apuBinaryFile,
            String apuStorageFile,
            String modelFile,
            String modelDataFile,
            String[] inputNames,
            String[] outputNames
    );
}
