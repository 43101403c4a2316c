package com.xiaomi.venus.gameaitftlib;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;

import java.util.List;

/**
 * TFT data shared by the steps of one session: supported modes, the chosen mode and lineup, and
 * whether auto-pick is running. Setters may be called from any thread.
 */
public class TftTempDataManager {
    private static final String TAG = "TftTempDataManager";

    private final MutableLiveData<Boolean> tftAutoPickRunningLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<TftGameLineupDetail> tftLineupLiveData = new MutableLiveData<>();
    private final MutableLiveData<TftGameModelDetail> tftModelLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<TftGameModelDetail>> tftSupportModelDetailLiveData = new MutableLiveData<>();

    // 单例类
    private static final class InstanceHolder {
        static final TftTempDataManager instance = new TftTempDataManager();
    }

    private TftTempDataManager() {
    }

    public static TftTempDataManager getInstance() {
        return InstanceHolder.instance;
    }

    private static <T> void notifyChange(MutableLiveData<T> liveData, T value) {
        if (Looper.getMainLooper().isCurrentThread()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    public LiveData<Boolean> getTftAutoPickRunningLiveData() {
        return tftAutoPickRunningLiveData;
    }

    public void setTftAutoPickRunning(boolean running) {
        notifyChange(tftAutoPickRunningLiveData, running);
    }

    public LiveData<TftGameLineupDetail> getTftLineupLiveData() {
        return tftLineupLiveData;
    }

    public void setTftLineup(TftGameLineupDetail lineup) {
        notifyChange(tftLineupLiveData, lineup);
    }

    public LiveData<TftGameModelDetail> getTftModelLiveData() {
        return tftModelLiveData;
    }

    public void setTftModel(TftGameModelDetail model) {
        notifyChange(tftModelLiveData, model);
    }

    /**
     * Takes the mode name read by OCR; true when it names a supported mode, which is then the
     * chosen one (kept as it is when it already is).
     */
    public boolean setTftModelByOcr(String ocrModelName) {
        List<TftGameModelDetail> models = tftSupportModelDetailLiveData.getValue();
        if (TextUtils.isEmpty(ocrModelName) || models == null) {
            return false;
        }
        for (TftGameModelDetail model : models) {
            if (model != null && !TextUtils.isEmpty(model.getModel_name())
                    && StringUtils.similar(model.getModel_name(), ocrModelName)) {
                LogUtils.d(TAG, "setTftModelByOcr " + ocrModelName + " -> " + model.getModel_id());
                TftGameModelDetail current = tftModelLiveData.getValue();
                if (current == null || !TextUtils.equals(current.getModel_id(), model.getModel_id())) {
                    setTftModel(model);
                }
                return true;
            }
        }
        return false;
    }

    public LiveData<List<TftGameModelDetail>> getTftSupportModelDetailLiveData() {
        return tftSupportModelDetailLiveData;
    }

    public void setTftSupportModelDetail(List<TftGameModelDetail> models) {
        notifyChange(tftSupportModelDetailLiveData, models);
    }

    public void release() {
        setTftLineup(null);
        setTftModel(null);
        setTftSupportModelDetail(null);
        setTftAutoPickRunning(false);
    }
}
