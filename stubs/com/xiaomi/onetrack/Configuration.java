/*
 * Stand-in for the OneTrack analytics SDK's configuration (see OneTrack.java).
 */
package com.xiaomi.onetrack;

public class Configuration {

    private final String mAppId;
    private final OneTrack.Mode mMode;
    private final boolean mUseCustomPrivacyPolicy;
    private final String mChannel;

    private Configuration(Builder builder) {
        mAppId = builder.mAppId;
        mMode = builder.mMode;
        mUseCustomPrivacyPolicy = builder.mUseCustomPrivacyPolicy;
        mChannel = builder.mChannel;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isUseCustomPrivacyPolicy() {
        return mUseCustomPrivacyPolicy;
    }

    public static class Builder {
        private String mAppId;
        private OneTrack.Mode mMode;
        private boolean mUseCustomPrivacyPolicy;
        private String mChannel;

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            mMode = mode;
            return this;
        }

        public Builder setUseCustomPrivacyPolicy(boolean use) {
            mUseCustomPrivacyPolicy = use;
            return this;
        }

        public Builder setChannel(String channel) {
            mChannel = channel;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
