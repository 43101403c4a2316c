package com.xiaomi.i19tsdk.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import java.io.Serializable;

public final class ProviderCaller {

    public static Bundle call(String provider, Context context, String method, String arg, Bundle extras) {
        Uri uri = Uri.parse("content://" + provider);
        return context.getContentResolver().call(uri, method, arg, extras);
    }

    public static final class Builder {

        private Context context;
        private String auth;
        private String methodName;
        private String arg;
        private Bundle bundle = new Bundle();

        public Builder(Context mContext, String mAuth) {
            this.context = mContext;
            this.auth = mAuth;
        }

        public Builder methodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public Builder arg(String arg) {
            this.arg = arg;
            return this;
        }

        /**
         * Null values are skipped without error. The order of checks matters: Boolean, Integer and
         * String are Serializable, and Bundle is Parcelable, so they are tested before the broader
         * types. For example, addArg("n", 5) lands in putInt, while a Long falls through to
         * putSerializable. A type that no branch accepts throws IllegalArgumentException.
         */
        public Builder addArg(String key, Object value) {
            if (value != null) {
                if (value instanceof IBinder) {
                    bundle.putBinder(key, (IBinder) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Serializable) {
                    bundle.putSerializable(key, (Serializable) value);
                } else if (value instanceof Bundle) {
                    bundle.putBundle(key, (Bundle) value);
                } else if (value instanceof Parcelable) {
                    bundle.putParcelable(key, (Parcelable) value);
                } else {
                    throw new IllegalArgumentException("Unknown type " + value.getClass() + " in Bundle.");
                }
            }
            return this;
        }

        /**
         * Sends the accumulated Bundle as it stands. Every call reuses the same builder state, so
         * later addArg calls add to what earlier calls already sent.
         */
        public Bundle call() {
            return ProviderCaller.call(auth, context, methodName, arg, bundle);
        }

    }
}
