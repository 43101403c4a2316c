/*
 * Base for one typed config backed by a SharedPreferences string and exposed through LiveData.
 * init loads the stored JSON and always publishes it; updateConfig persists new JSON on request
 * and publishes only when forced or when the subclass asks for immediate sync. Empty input and
 * parse failures fall back to the subclass default, and the value is set synchronously on the main
 * thread or posted from other threads.
 */
package com.xiaomi.venus.gameaibaselib.config;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.SharedPreferenceUtils;

abstract public class BaseConfig<T> {

    private MutableLiveData<T> configLiveData = new MutableLiveData<>();

    private String spName;

    public BaseConfig(String spName) {
        this.spName = spName;
    }

    /**
     * 子类返回配置的文件key
     * @return 配置的key
     */
    public abstract String getKey();

    public abstract String getDefaultConfig();

    /**
     * 子类返回配置的json字符串中解析对象
     * @param configJson 字符串配置
     * @return 解析后的对象
     * @throws Exception
     */
    public abstract T analyConfig(String configJson) throws Exception;

    /**
     * 返回是否要配置修改后立即应用到内存
     * 以确保进程重启前，配置读取的一致性。
     * @return 是否立即生效
     */
    public abstract boolean immediateSyncMemory();

    /**
     * forceSync true makes the stored value reach memory even for configs that defer updates.
     */
    public synchronized void init(Context context){
        String json = SharedPreferenceUtils.getSpString(context,spName,getKey(),null);
        updateConfig(context, json,false,true);
    }

    /**
     * 更新配置到本地持久化中
     * 是否立即生效到配置流。
     *
     * @param persist 是否写入本地持久化
     * @param forceSync 是否强制立即生效
     */
    public synchronized void updateConfig(Context context, String configJson,boolean persist,boolean forceSync) {
        // Runs before the memory check, so a deferred config still stores the new JSON, even null,
        // for the next init to load.
        if(persist){
            SharedPreferenceUtils.setSpString(context,spName,getKey(),configJson);
        }
        if(!forceSync && !immediateSyncMemory()){
            return;
        }
        if(TextUtils.isEmpty(configJson)){
            notifyChange(null);
        }else{
            try {
                notifyChange(analyConfig(configJson));
            } catch (Exception e) {
                LogUtils.e(getKey(),"analyConfig error="+e.toString(),e);
                notifyChange(null);
            }
        }
    }

    public T getConfig(){
        return configLiveData.getValue();
    }

    public LiveData<T> getConfigLiveData(){
        return configLiveData;
    }

    private void notifyChange(T config) {
        // If the default also fails to parse, the error is logged and null is published.
        if (config == null && !TextUtils.isEmpty(getDefaultConfig())) {
            // 配置为空时，用缺省配置字符串解析一份
            try {
                config = analyConfig(getDefaultConfig());
            } catch (Exception e) {
                LogUtils.e(getKey(),"analyConfig error="+e.toString(),e);
            }
        }
        // On the main thread setValue updates at once; elsewhere postValue defers it, so getConfig
        // may still return the old value right after this returns.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            configLiveData.setValue(config);
        } else {
            configLiveData.postValue(config);
        }
    }

}
