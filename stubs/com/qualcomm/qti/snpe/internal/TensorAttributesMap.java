/*
 * Stand-in for the NPU SDK's (SNPE) internal TensorAttributesMap: a network's tensors by name, as
 * the native runtime lists them in a JniOutputBundle: int count, then per tensor its name, dims
 * (int array), alignments (int array), element size (int) and encoding (int).
 */
package com.qualcomm.qti.snpe.internal;

import com.qualcomm.qti.snpe.TensorAttributes;
import com.qualcomm.qti.snpe.UserBufferTensor;
import com.qualcomm.qti.snpe.internal.util.JniOutputBundle;

import java.util.HashMap;
import java.util.Map;

final class TensorAttributesMap extends HashMap<String, TensorAttributes> {

    TensorAttributesMap(JniOutputBundle bundle) {
        int count = bundle.readInt();
        for (int i = 0; i < count; i++) {
            String name = bundle.readString();
            put(name, new Attributes(bundle.readIntArray(), bundle.readIntArray(), bundle.readInt(),
                    bundle.readInt()));
        }
    }

    Map<String, int[]> getTensorShapes() {
        Map<String, int[]> shapes = new HashMap<>();
        for (Map.Entry<String, TensorAttributes> entry : entrySet()) {
            shapes.put(entry.getKey(), entry.getValue().getDims());
        }
        return shapes;
    }

    private static final class Attributes implements TensorAttributes {
        private final int[] mDims;
        private final int[] mAlignments;
        private final int mElementSize;
        private final UserBufferTensor.Encoding mEncoding;

        Attributes(int[] dims, int[] alignments, int elementSize, int encoding) {
            mDims = dims;
            mAlignments = alignments;
            mElementSize = elementSize;
            UserBufferTensor.Encoding found = UserBufferTensor.Encoding.UNKNOWN;
            for (UserBufferTensor.Encoding value : UserBufferTensor.Encoding.values()) {
                if (value.ordinal == encoding) {
                    found = value;
                }
            }
            mEncoding = found;
        }

        @Override
        public int[] getDims() {
            return mDims;
        }

        @Override
        public int[] getAlignments() {
            return mAlignments;
        }

        @Override
        public int getElementSize() {
            return mElementSize;
        }

        @Override
        public UserBufferTensor.Encoding getEncoding() {
            return mEncoding;
        }
    }
}
