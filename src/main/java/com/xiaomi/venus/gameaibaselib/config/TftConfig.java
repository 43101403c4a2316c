/*
 * Config holding one TftConfigDetail parsed with Gson; cloud updates are only persisted and take
 * effect in memory at the next init.
 */
package com.xiaomi.venus.gameaibaselib.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.settings.TftConfigDetail;

public class TftConfig extends BaseConfig<TftConfigDetail> {

    private static final String KEY = "tftConfig";

    public TftConfig(String spName) {
        super(spName);
    }

    @Override
    public TftConfigDetail analyConfig(String configJson) throws Exception {
        if(TextUtils.isEmpty(configJson)){
            return null;
        }
        return new Gson().fromJson(configJson, TftConfigDetail.class);
    }

    @Override
    public String getDefaultConfig() {
        // Serialized from an instance built with 50, so an empty or unparsable stored value still
        // yields this object.
        return new Gson().toJson(new TftConfigDetail(50));
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public boolean immediateSyncMemory() {
        return false;
    }
}
