/*
 * Turns Error constants into unchecked exceptions that carry a numeric code and a message of the
 * form "error_code : N error_message: text". A single SnpeError is created lazily by getInstance,
 * and the exception classes are inner classes, so only code inside SnpeError builds them.
 * getSnpeNativeError works backwards from raw native message text: Error.getError looks for a
 * known message inside it. The other factory methods start from a known Error and can add a suffix
 * such as a tensor name.
 */
package com.qualcomm.qti.snpe;

public class SnpeError {

    /**
     * Shared instance: null until the first getInstance call, then reused for every later call.
     */
    private static SnpeError mInstance;

    /**
     * Private, so instances come only through getInstance.
     */
    private SnpeError() {
    }

    /**
     * The first call creates the instance and each later call returns the same object.
     */
    public static SnpeError getInstance() {
        if (mInstance == null) {
            mInstance = new SnpeError();
        }
        return mInstance;
    }

    /**
     * A native message that contains a known Error text is rebuilt from that constant, and any
     * other native text is dropped. For example, "...Unable to release managed network!..."
     * becomes code 12 with "error_code : 12 error_message: Unable to release managed network!".
     */
    public NativeException getSnpeNativeError(String errorMessage) {
        String snpeMessageTag = "error_code : ";
        final NativeException snpeNetException;
        // errorMessage must not be null, because getError calls contains on it and would throw
        // NullPointerException.
        Error error = Error.getError(errorMessage);
        if (error == null) {
            // Unmatched messages keep their full text and get code 0, a code no Error constant
            // uses because the constants are numbered 10 to 76.
            snpeNetException = new NativeException(0, errorMessage);
        } else {
            // Builds the same text that getErrorMessage produces with an empty suffix.
            snpeNetException = new NativeException(error.code, snpeMessageTag + error.code +
                    " error_message: " + error.message);
        }
        return snpeNetException;
    }

    /**
     * The tensor name is appended with no separator. INVALID_INPUT_NETWORK_TENSORS with "data"
     * gives "error_code : 23 error_message: Tensor not amongst network input tensors: data".
     */
    public InvalidInputException getInvalidInputError(Error error, String tensorName) {
        return new InvalidInputException(error.code, getErrorMessage(error.code, error.message, tensorName));
    }

    /**
     * Same as the overload above, but with nothing appended after the constant's message.
     */
    public InvalidInputException getInvalidInputError(Error error) {
        return new InvalidInputException(error.code, getErrorMessage(error.code, error.message, ""));
    }

    /**
     * Builds an IllegalArgsOrStateException with only the constant's message; it is used for bad
     * arguments or a bad object state, such as an instance already released.
     */
    public IllegalArgsOrStateException getIllegalError(Error error) {
        return new IllegalArgsOrStateException(error.code, getErrorMessage(error.code, error.message, ""));
    }

    /**
     * Appends the tensor name directly, so ILLEGAL_TENSOR_NAME with "out" reads "...Network has no
     * tensor with name out".
     */
    public IllegalArgsOrStateException getIllegalError(Error error, String tensorName) {
        return new IllegalArgsOrStateException(error.code, getErrorMessage(error.code, error.message, tensorName));
    }

    /**
     * Builds an IO exception with the constant's message and no suffix.
     */
    public SnpeIOException getIOError(Error error) {
        return new SnpeIOException(error.code, getErrorMessage(error.code, error.message, ""));
    }

    /**
     * The extra text is appended as is. FILE_EXISTENCE_ERROR with "/m.dlc" gives "error_code : 61
     * error_message: File does not exist: /m.dlc".
     */
    public SnpeIOException getIOError(Error error, String additionalMessage) {
        return new SnpeIOException(error.code, getErrorMessage(error.code, error.message, additionalMessage));
    }

    /**
     * The parts are joined by plain concatenation, so a message ending in ": " reads as a label
     * followed by the suffix, and any other message runs straight into it.
     */
    private String getErrorMessage(int errorCode, String errorMessage, String additionalInfo) {
        String snpeMessageTag = "error_code : ";
        return snpeMessageTag + errorCode + " error_message: " + errorMessage + additionalInfo;
    }

    /**
     * Thrown for failures reported by native code. Its code is 0 when the text matched no Error
     * constant.
     */
    public class NativeException extends SnpeException {
        private NativeException(int code, String message) {
            super(code, message);
        }
    }

    /**
     * Thrown for file, directory, stream and model-size problems built from an Error constant.
     */
    public class SnpeIOException extends SnpeException {
        private SnpeIOException(int code, String message) {
            super(code, message);
        }
    }

    /**
     * Thrown when input or output tensor maps or tensors fail validation.
     */
    public class InvalidInputException extends SnpeException {
        private InvalidInputException(int code, String message) {
            super(code, message);
        }
    }

    /**
     * Thrown for invalid arguments, such as bad shapes, strides or step values, and for use after
     * release.
     */
    public class IllegalArgsOrStateException extends SnpeException {
        private IllegalArgsOrStateException(int code, String message) {
            super(code, message);
        }
    }

    /**
     * Common unchecked base that stores the numeric code beside the message. It is
     * package-private, so outside callers catch the four public subclasses or RuntimeException.
     */
    class SnpeException extends RuntimeException {
        private int code;

        private SnpeException(int code, String message) {
            super(message);
            this.code = code;
        }

        /**
         * Returns the Error code given at construction, or 0 for an unmatched native message.
         */
        public int getErrorCode() {
            return code;
        }
    }

     /////////// The Error Specification /////////////////////
    public enum Error {
        /**
         * Each constant pairs a unique code with a message text. getError also matches that text
         * against native messages, so changing a message can stop a native error from being
         * recognised.
         */
        NETWORK_BUNDLE_ACCESS_ERROR(10, "Unable to access network initialization bundle!"),
        NETWORK_OBJECT_ACCESS_ERROR(11, "Unable to access network object!"),
        NETWORK_RELEASE_ERROR(12, "Unable to release managed network!"),
        MODEL_READ_ERROR(13, "Unable to read model file path!"),
        BUFFER_STREAM_ACCESS_ERROR(14, "Unable to access model NativeBufferOutputStream!"),
        RUNTIME_ORDINAL_ERROR(15, "Runtime ordinal error"),
        BUFFER_ENCODING_ERROR(16, "Failed to cast UserBuffer Encoding to TF8."),
        NETWORK_TENSOR_ACCESS_ERROR(17, "Unable to access network tensor."),
        INPUT_TENSOR_ACCESS_ERROR(18, "Unable to access input tensor ByteBuffer!"),
        INVALID_INPUT_TENSOR_NULL_EMPTY(19, "Input tensor map can not be null or empty!"),
        INVALID_OUTPUT_TENSOR_NULL_EMPTY(20, "Output tensor map can not be null or empty"),
        INVALID_TENSOR_NULL(21, "Tensor can not be null:"),
        INVALID_TENSOR_INSTANCE(22, "Input Tensor must be an instance of "),
        INVALID_INPUT_NETWORK_TENSORS(23, "Tensor not amongst network input tensors: "),
        INVALID_OUTPUT_INSTANCE(24, "Output Tensor must be an instance of "),
        INVALID_OUTPUT_NETWORK_TENSORS(25, "Tensor not amongst network output tensors: "),
        /**
         * With an empty message, the formatted text is just the tag, the code and whatever suffix
         * the caller passes.
         */
        INVALID_TENSOR_SHAPE(26, ""), // does not need message
        INVALID_TENSOR_DIMENSION(27, ""), // does not need message
        ILLEGAL_TENSOR_SHAPE_NULL_EMPTY(28, "Tensor shape can not be null or empty!"),
        ILLEGAL_SHAPE_DIM(29, "Shape dimension can not be < 1!"),
        ILLEGAL_BUFFER_SIZE(30, "Buffer size has to be greater than 0"),
        ILLEGAL_STRIDE(31, "Strides can not be less than 1"),
        ILLEGAL_STEP_ZERO(32, "Step representing 0.0 has to be a valid 8-bit value"),
        ILLEGAL_STEP_VALUE(33, "Step size has to be a positive value"),
        ILLEGAL_BUFFER_NULL(34, "Buffer must be allocated, not null"),
        ILLEGAL_TENSOR_NAME(35, "Network has no tensor with name "),
        ILLEGAL_NETWORK_RELEASE(36, "Network instance already released!"),
        ILLEGAL_SELECTED_LAYER(37, "Selected layer is not amongst network output layers: "),
        ILLEGAL_USER_BUFFER_TENSOR(38, "UserBuffer tensor encodings do not match"),
        TENSOR_BUNDLE_ACCESS_ERROR(39, "Unable to access tensor initialization bundle!"),
        TENSOR_CREATION_ERROR(40, "Unable to create native tensor!"),
        TENSOR_MANAGE_ERROR(41, "Unable to release managed tensor!"),
        TENSOR_RELEASE_ERROR(42, "FloatTensor instance already released!"),
        BUFFER_BUNDLE_ACCESS_ERROR(43, "Unable to access user buffer tensor initialization bundle!"),
        BUFFER_TENSOR_ADDRESS_ACCESS_ERROR(44, "Unable to access user buffer tensor address!"),
        BYTE_BUFFER_DIRECT_ERROR(45, "ByteBuffer is not a direct buffer"),
        BYTE_BUFFER_ORDER_ERROR(46, "ByteBuffer has a different byte order than that of underlying platform"),
        USER_BUFFER_RELEASE_ERROR(47, "TF8UserBufferTensor instance already released!"),
        BUFFER_OS_RETRIEVE_ERROR_MESSAGE(48,"Unable to retrieve managed NativeBufferOutputStream"),
        BUFFER_OS_SOURCE_ACCESS_ERROR_MESSAGE(49, "Unable to access NativeBufferOutputStream source buffer!"),
        BUFFER_OS_RELEASE_ERROR(50,"Unable to release managed NativeBufferOutputStream"),
        BUFFER_OS_SIZE_ERROR(51,"Not allowed to write beyond buffer size."),

        BUFFER_STREAM_INVALID_ERROR(52, "Buffer stream size is invalid: "),

        BUFFER_SOURCE_NOT_DIRECT_ERROR(53, "Source buffer must be direct!"),

        JNI_INITIALIZE_ERROR(54, "Failed to initialize native JNI caches."),

        DSP_INITIALIZE_ERROR(55, "Failed to initialize DSP LIBRARY PATH."),

        RUNTIME_ORDER_NULL_OR_EMPTY_ERROR(56, "Runtime order can not be null or empty."),

        RUNTIME_NULL_ERROR(57, "Runtime order can not be null."),

        INPUT_DIMEN_NULL_OR_EMPTY_ERROR(58, "Input dimensions can not be null."),

        OUTPUT_LAYER_NULL_ERROR(59,"Output layers can not be null."),

        MODEL_FILE_NULL_ERROR(60,"Model file can not be null."),

        FILE_EXISTENCE_ERROR(61,"File does not exist: "),

        FILE_READ_ERROR(62,"Can not read from file: "),

        PERFORMANCE_PROFILE_NULL_ERROR(63, "Performance profile can not be null."),

        EXECUTION_PRIORITY_NULL_ERROR(64, "Execution priority hint can not be null."),

        CACHE_TAG_NULL_ERROR(65, "cacheTag is null"),

        CACHE_TAG_EMPTY_ERROR(66, "cacheTag is empty"),

        CONTEXT_NULL_ERROR(67, "context is null"),

        DIRECTORY_PATH_NULL_ERROR(68, "Directory path is null"),

        DIRECTORY_PATH_EMPTY_ERROR(69, "Directory path is empty"),

        DIRECTORY_EXISTENCE_ERROR(70, "Directory does not exist:"),

        NOT_A_DIRECTORY_ERROR(71, "Not a directory: "),

        FILE_WRITE_ERROR(72, "Can not write into file: "),
        RUNTIME_TARGET_NOT_SUPPORTED_ERROR(73, "None of the selected runtime targets are supported."),

        IO_STREAM_NULL_ERROR(74, "Stream can not be null."),
        IO_MODEL_SIZE_INVALID_ERROR(75, "Model size can not be <= 0."),
        IO_SIZE_MISMATCH_ERROR(76, "The expected model stream size and actual mismatch."),
        ;


        // Maps a native error message back to its error by the known message text.
        private static Error getError(String errorMessage) {
            // Checks are substring matches tried in this order, and the first hit wins. Only codes
            // 10–18, 39–41, 43–44, 48–51, 54 and 55 can be recovered here.
            if (errorMessage.contains(NETWORK_BUNDLE_ACCESS_ERROR.message)) {
                return NETWORK_BUNDLE_ACCESS_ERROR;
            } else if (errorMessage.contains(NETWORK_OBJECT_ACCESS_ERROR.message)) {
                return NETWORK_OBJECT_ACCESS_ERROR;
            } else if (errorMessage.contains(NETWORK_RELEASE_ERROR.message)) {
                return NETWORK_RELEASE_ERROR;
            } else if (errorMessage.contains(MODEL_READ_ERROR.message)) {
                return MODEL_READ_ERROR;
            } else if (errorMessage.contains(BUFFER_STREAM_ACCESS_ERROR.message)) {
                return BUFFER_STREAM_ACCESS_ERROR;
            } else if (errorMessage.contains(RUNTIME_ORDINAL_ERROR.message)) {
                return RUNTIME_ORDINAL_ERROR;
            } else if (errorMessage.contains(BUFFER_ENCODING_ERROR.message)) {
                return BUFFER_ENCODING_ERROR;
            } else if (errorMessage.contains(NETWORK_TENSOR_ACCESS_ERROR.message)) {
                return NETWORK_TENSOR_ACCESS_ERROR;
            } else if (errorMessage.contains(INPUT_TENSOR_ACCESS_ERROR.message)) {
                return INPUT_TENSOR_ACCESS_ERROR;
            } else if (errorMessage.contains(TENSOR_BUNDLE_ACCESS_ERROR.message)) {
                return TENSOR_BUNDLE_ACCESS_ERROR;
            } else if (errorMessage.contains(TENSOR_CREATION_ERROR.message)) {
                return TENSOR_CREATION_ERROR;
            } else if (errorMessage.contains(TENSOR_MANAGE_ERROR.message)) {
                return TENSOR_MANAGE_ERROR;
            } else if (errorMessage.contains(BUFFER_BUNDLE_ACCESS_ERROR.message)) {
                return BUFFER_BUNDLE_ACCESS_ERROR;
            } else if (errorMessage.contains(BUFFER_TENSOR_ADDRESS_ACCESS_ERROR.message)) {
                return BUFFER_TENSOR_ADDRESS_ACCESS_ERROR;
            } else if (errorMessage.contains(BUFFER_OS_RETRIEVE_ERROR_MESSAGE.message)) {
                return BUFFER_OS_RETRIEVE_ERROR_MESSAGE;
            } else if (errorMessage.contains(BUFFER_OS_SOURCE_ACCESS_ERROR_MESSAGE.message)) {
                return BUFFER_OS_SOURCE_ACCESS_ERROR_MESSAGE;
            } else if (errorMessage.contains(BUFFER_OS_RELEASE_ERROR.message)) {
                return BUFFER_OS_RELEASE_ERROR;
            } else if (errorMessage.contains(BUFFER_OS_SIZE_ERROR.message)) {
                return BUFFER_OS_SIZE_ERROR;
            } else if (errorMessage.contains(JNI_INITIALIZE_ERROR.message)) {
                return JNI_INITIALIZE_ERROR;
            } else if (errorMessage.contains(DSP_INITIALIZE_ERROR.message)){
                return DSP_INITIALIZE_ERROR;
            }
            else {
                // Null sends getSnpeNativeError to its code-0 branch, which keeps the raw text.
                return null;
            }
        }

        /**
         * Numeric code copied into every exception built from this constant.
         */
        private final int code;
        /**
         * Text used both in formatted messages and for substring matching in getError.
         */
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

    }
}
