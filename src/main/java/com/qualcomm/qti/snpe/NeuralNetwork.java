package com.qualcomm.qti.snpe;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;

/**
 * Snapdragon Neural Processing Engine (NPE) engine designed for inference of neural networks.
 * <p>
 * Once a network is loaded input tensors can be written to (via {@link UserBufferTensor} or
 * {@link FloatTensor}). Subsequently, the execute* methods can be called and the resulting output
 * {@link FloatTensor}s or {@link UserBufferTensor}s can be read from.
 */
public interface NeuralNetwork {

    /**
     * Supported NPE target processors.
     */
    enum Runtime {
        /** Use ARM cores. */
        CPU(0),

        /** 32-bit floating point operation. */
        GPU(1),

        /** Hexagon DSP with fixed point operations. */
        DSP(2),

        /**
         * Use GPU & convert 32bit tensor to 16bit
         */
        GPU_FLOAT16(3),


        /**
         * Use AIP
         */
        AIP(5);

        /**
         * This is the value handed to the native side, not Enum.ordinal(); AIP is 5 and no
         * constant holds 4, so the two differ.
         */
        public final int ordinal;

        Runtime(int ordinal) {
            this.ordinal = ordinal;
        }
    }

    /**
     * DEFAULT and BALANCED both carry 0, so code mapping the value back to a constant cannot tell
     * them apart.
     */
    enum PerformanceProfile {
        DEFAULT(0),
        BALANCED(0),
        HIGH_PERFORMANCE(1),
        POWER_SAVER(2),
        SYSTEM_SETTINGS(3),
        SUSTAINED_HIGH_PERFORMANCE(4),
        BURST(5),
        LOW_POWER_SAVER(6),
        HIGH_POWER_SAVER(7),
        LOW_BALANCED(8);

        /**
         * This is the value handed to the native side, not Enum.ordinal(); from BALANCED on it
         * runs one below the declaration position.
         */
        public final int ordinal;

        PerformanceProfile(int ordinal) {
            this.ordinal = ordinal;
        }
    }

    /**
     * Available execution priority hint
     */
    enum ExecutionPriorityHint {
        NORMAL(0), HIGH(1), LOW(2);

        public final int ordinal;

        ExecutionPriorityHint(int ordinal) {
            this.ordinal = ordinal;
        }
    }

    /**
     * The level of logging to be used by SNPE.
     */
    enum LogLevel {
        /** Only print fatal errors. */
        LOG_FATAL(0),

        /** Print all fatal errors and other errors. */
        LOG_ERROR(1),

        /** Print warnings, recoverable errors, fatal and all other errors. */
        LOG_WARN(2),

        /** Print verbose information plus warnings and non critical errors. */
        LOG_VERBOSE(3),

        /** Print nearly all possible information. */
        LOG_INFO(4);

        /**
         * These values grow with verbosity from fatal only (0) up to info (4), so larger means
         * more output.
         */
        public final int ordinal;

        LogLevel(int ordinal) {
            this.ordinal = ordinal;
        }
    }

    /**
     * The level of RuntimeCheck to be used by SNPE.
     */
    enum RuntimeCheckOption {
        /**
         * DEFAULT and NORMAL_CHECK share 0 and are the same setting on the native side.
         */
        DEFAULT(0),
        NORMAL_CHECK(0),
        BASIC_CHECK(1),
        UNSIGNEDPD_CHECK(2);

        public final int ordinal;

        RuntimeCheckOption(int ordinal) {
            this.ordinal = ordinal;
        }
    }

    /**
     * Execute (forward propagate) the neural network.
     *
     * @param inputTensorMap  Map of the input tensor names and the inputs
     * @return Returns a map of output names as keys and outputs as values.
     */
    Map<String, FloatTensor> execute(Map<String, FloatTensor> inputTensorMap);


    /**
     * Execute (forward propagate) the neural network. The inputs and outputs are
     * handled via {@link UserBufferTensor}s and not {@link FloatTensor}s.
     *
     * @param inputTensorMap  Map of the input tensor names and the inputs
     * @param outputTensorMap Map of the output tensor names and the outputs, this must be filled out by user
     * @return Whether the execution succeeded (true) or not (false).
     */
    boolean execute(Map<String, ? extends UserBufferTensor> inputTensorMap, Map<String, ? extends UserBufferTensor> outputTensorMap);

    /**
     * Get network's input tensor shapes (dims) by name.
     *
     * @return Map of tensor names to arrays of dimensions.
     */
    Map<String, int[]> getInputTensorsShapes();

    /**
     * Get network's output tensor shapes (dims) by name.
     *
     * @return Map of tensor names to arrays of dimensions.
     */
    Map<String, int[]> getOutputTensorsShapes();

    /**
     * Retrieves the name of the network's model version.
     *
     * @return Model version string from the model container.
     */
    String getModelVersion();

    /**
     * Get a list of names of the network's input tensors.
     *
     * @return List of input tensor names.
     */
    Set<String> getInputTensorsNames();

    /**
     * Get a list of names of the network's output tensors.
     *
     * @return List of output tensor names.
     */
    Set<String> getOutputTensorsNames();

    /**
     * Get a list of names of the network's layers marked as output.
     *
     * @return Output layer names.
     */
    Set<String> getOutputLayers();

    /**
     * Deallocate the native memory used by NeuralNetwork.
     */
    void release();


    /**
     * Create a new 32-bit float tensor.
     *
     * @return New 32-bit float tensor.
     */
    FloatTensor createFloatTensor(int... shape);

    /**
     * Gets the {@link Runtime} this NeuralNetwork was built and is running on.
     *
     * @return The {@link Runtime} this NeuralNetwork was built and is running on.
     */
    Runtime getRuntime();

    /**
     * Returns layout details for the named tensor, so a user buffer can be shaped to match it.
     */
    TensorAttributes getTensorAttributes(String tensorName);

    /**
     * stepExactly0 is the 8-bit step that stands for 0.0 and quantizedStepSize the real value of
     * one step; the error table asks for a size above 0, strides of at least 1, a step in 0..255,
     * a positive step size and a non-null buffer.
     */
    TF8UserBufferTensor createTF8UserBufferTensor(int bufferSize,
                                                  int[] strides,
                                                  int stepExactly0,
                                                  float quantizedStepSize,
                                                  ByteBuffer buffer);
}
