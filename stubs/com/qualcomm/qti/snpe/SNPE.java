/*
 * Stand-in for the NPU SDK's (SNPE) entry class: the vendor's SDK is not to be had. The builder
 * loads the SDK's native runtime (stand-in: stubs/native/snpe.c, CPU only) and builds the SDK's
 * own NativeNetwork on it. The runtime recognises nothing by itself: a network's outputs are
 * those of an empty frame (no output tensors, so each classifier takes its "nothing recognised"
 * path) unless the run supplies them in a JSON file named by the system property "snpe.outputs":
 * {"<model file name>": {"<output tensor name>": [floats...]}}, read at each execute.
 */
package com.qualcomm.qti.snpe;

import android.app.Application;

import com.qualcomm.qti.snpe.SnpeError.Error;
import com.qualcomm.qti.snpe.internal.NativeNetwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class SNPE {
    public static final String OUTPUTS_PROPERTY = "snpe.outputs";

    public static class NeuralNetworkBuilder {
        static {
            System.loadLibrary("snpe");
        }

        private File mModel;
        private NeuralNetwork.Runtime[] mRuntimeOrder = {NeuralNetwork.Runtime.CPU};
        private Set<String> mOutputLayers = new HashSet<>();
        private boolean mDebugEnabled;
        private boolean mCpuFallbackEnabled;
        private NeuralNetwork.PerformanceProfile mPerformanceProfile = NeuralNetwork.PerformanceProfile.DEFAULT;

        public NeuralNetworkBuilder(Application application) {
        }

        public boolean isRuntimeSupported(NeuralNetwork.Runtime runtime) {
            return NativeNetwork.isRuntimeAvailable(runtime, NeuralNetwork.RuntimeCheckOption.DEFAULT);
        }

        public NeuralNetworkBuilder setDebugEnabled(boolean enabled) {
            mDebugEnabled = enabled;
            return this;
        }

        public NeuralNetworkBuilder setRuntimeOrder(NeuralNetwork.Runtime... runtimes) {
            mRuntimeOrder = runtimes;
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
            mOutputLayers = new HashSet<>(Arrays.asList(outputLayers));
            return this;
        }

        public NeuralNetworkBuilder setPerformanceProfile(NeuralNetwork.PerformanceProfile profile) {
            mPerformanceProfile = profile;
            return this;
        }

        public NeuralNetworkBuilder setCpuFallbackEnabled(boolean enabled) {
            mCpuFallbackEnabled = enabled;
            return this;
        }

        /**
         * The network runs on the first runtime of the order that is available, else on the CPU
         * when fallback is on.
         */
        public NeuralNetwork build() {
            if (mModel == null) {
                throw SnpeError.getInstance().getIllegalError(Error.MODEL_FILE_NULL_ERROR);
            }
            NeuralNetwork.Runtime target = mCpuFallbackEnabled ? NeuralNetwork.Runtime.CPU : null;
            for (int i = mRuntimeOrder.length - 1; i >= 0; i--) {
                if (isRuntimeSupported(mRuntimeOrder[i])) {
                    target = mRuntimeOrder[i];
                }
            }
            if (target == null) {
                throw SnpeError.getInstance().getIllegalError(Error.RUNTIME_TARGET_NOT_SUPPORTED_ERROR);
            }
            return new NativeNetwork(target, mModel, mOutputLayers, mDebugEnabled, mPerformanceProfile,
                    NeuralNetwork.ExecutionPriorityHint.NORMAL, false, false, false, false, false, "", "",
                    new HashMap<String, int[]>());
        }
    }
}
