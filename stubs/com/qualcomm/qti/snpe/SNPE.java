/*
 * Stand-in for the NPU SDK's (SNPE) entry class: the vendor's SDK and its native runtime are not
 * to be had. The builder builds a plain Java network that runs on the CPU only and loads nothing.
 * A network computes no model: its outputs are those of an empty frame (no output tensors, so
 * each classifier takes its "nothing recognised" path) unless the run supplies them. A run
 * supplies them in a JSON file named by the system property "snpe.outputs":
 * {"<model file name>": {"<output tensor name>": [floats...]}}; the file is read at each execute.
 */
package com.qualcomm.qti.snpe;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SNPE {
    public static final String OUTPUTS_PROPERTY = "snpe.outputs";

    public static class NeuralNetworkBuilder {
        private File mModel;
        private NeuralNetwork.Runtime mRuntime = NeuralNetwork.Runtime.CPU;
        private String[] mOutputLayers = new String[0];

        public NeuralNetworkBuilder(Application application) {
        }

        public boolean isRuntimeSupported(NeuralNetwork.Runtime runtime) {
            return runtime == NeuralNetwork.Runtime.CPU;
        }

        public NeuralNetworkBuilder setDebugEnabled(boolean enabled) {
            return this;
        }

        public NeuralNetworkBuilder setRuntimeOrder(NeuralNetwork.Runtime... runtimes) {
            if (runtimes.length > 0) {
                mRuntime = runtimes[0];
            }
            return this;
        }

        public NeuralNetworkBuilder setModel(File model) throws IOException {
            if (model == null || !model.isFile()) {
                throw new FileNotFoundException("model not found: " + model);
            }
            mModel = model;
            return this;
        }

        public NeuralNetworkBuilder setOutputLayers(String... outputLayers) {
            mOutputLayers = outputLayers;
            return this;
        }

        public NeuralNetworkBuilder setPerformanceProfile(NeuralNetwork.PerformanceProfile profile) {
            return this;
        }

        public NeuralNetworkBuilder setCpuFallbackEnabled(boolean enabled) {
            return this;
        }

        public NeuralNetwork build() {
            return new CpuNetwork(mModel == null ? "" : mModel.getName(), mRuntime, mOutputLayers);
        }
    }

    private static class CpuNetwork implements NeuralNetwork {
        private final String mModelName;
        private final Runtime mRuntime;
        private final Set<String> mOutputLayers;

        CpuNetwork(String modelName, Runtime runtime, String[] outputLayers) {
            mModelName = modelName;
            mRuntime = runtime;
            mOutputLayers = new HashSet<>(Arrays.asList(outputLayers));
        }

        @Override
        public Map<String, FloatTensor> execute(Map<String, FloatTensor> inputTensorMap) {
            Map<String, FloatTensor> outputs = new HashMap<>();
            Map<String, float[]> supplied = suppliedOutputs().get(mModelName);
            if (supplied != null) {
                for (Map.Entry<String, float[]> entry : supplied.entrySet()) {
                    CpuFloatTensor tensor = new CpuFloatTensor(entry.getValue().length);
                    tensor.write(entry.getValue(), 0, entry.getValue().length);
                    outputs.put(entry.getKey(), tensor);
                }
            }
            return outputs;
        }

        private static Map<String, Map<String, float[]>> suppliedOutputs() {
            String path = System.getProperty(OUTPUTS_PROPERTY);
            if (path == null || !new File(path).isFile()) {
                return Collections.emptyMap();
            }
            try (Reader reader = new FileReader(path)) {
                Map<String, Map<String, float[]>> outputs = new Gson().fromJson(reader,
                        new TypeToken<Map<String, Map<String, float[]>>>() { }.getType());
                return outputs == null ? Collections.<String, Map<String, float[]>>emptyMap() : outputs;
            } catch (IOException e) {
                return Collections.emptyMap();
            }
        }

        @Override
        public boolean execute(Map<String, ? extends UserBufferTensor> inputTensorMap,
                Map<String, ? extends UserBufferTensor> outputTensorMap) {
            throw new UnsupportedOperationException("user buffers");
        }

        @Override
        public Map<String, int[]> getInputTensorsShapes() {
            return new HashMap<String, int[]>() {
                @Override
                public int[] get(Object key) {
                    return new int[]{1};
                }
            };
        }

        @Override
        public Map<String, int[]> getOutputTensorsShapes() {
            return Collections.emptyMap();
        }

        @Override
        public String getModelVersion() {
            return "";
        }

        @Override
        public Set<String> getInputTensorsNames() {
            return Collections.emptySet();
        }

        @Override
        public Set<String> getOutputTensorsNames() {
            return Collections.emptySet();
        }

        @Override
        public Set<String> getOutputLayers() {
            return mOutputLayers;
        }

        @Override
        public void release() {
        }

        @Override
        public FloatTensor createFloatTensor(int... shape) {
            return new CpuFloatTensor(shape);
        }

        @Override
        public Runtime getRuntime() {
            return mRuntime;
        }

        @Override
        public TensorAttributes getTensorAttributes(String tensorName) {
            return null;
        }

        @Override
        public TF8UserBufferTensor createTF8UserBufferTensor(int bufferSize, int[] strides,
                int stepExactly0, float quantizedStepSize, ByteBuffer buffer) {
            throw new UnsupportedOperationException("user buffers");
        }
    }

    /**
     * A float tensor whose buffer grows to what is written into it.
     */
    private static class CpuFloatTensor extends FloatTensor {
        private float[] mData;

        CpuFloatTensor(int... shape) {
            super(shape);
            mData = new float[getSize()];
        }

        private int index(int... offset) {
            return offset.length == 0 ? 0 : com.qualcomm.qti.snpe.internal.TensorUtil.position(getShape(), offset);
        }

        @Override
        public void write(float[] buffer, int srcOffset, int count, int... dstOffset) {
            int start = index(dstOffset);
            if (mData.length < start + count) {
                mData = Arrays.copyOf(mData, start + count);
            }
            System.arraycopy(buffer, srcOffset, mData, start, count);
        }

        @Override
        public int read(float[] buffer, int dstOffset, int count, int... srcOffset) {
            int start = index(srcOffset);
            int n = Math.min(count, mData.length - start);
            System.arraycopy(mData, start, buffer, dstOffset, n);
            return n;
        }

        @Override
        public void write(float element, int... offset) {
            write(new float[]{element}, 0, 1, offset);
        }

        @Override
        public float read(int... offset) {
            return mData[index(offset)];
        }

        @Override
        public void release() {
        }
    }
}
