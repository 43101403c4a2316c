/*
 * Holds one ability entry's image id as observable LiveData, together with its click and expose
 * listeners and a random id unique to the instance. Observers of getImageIdLiveData see changes
 * made through changeImageId, which may be called from any thread.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat;

import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.UUID;

public class AbilityItemView {

    /**
     * Random UUID text with the creation time in milliseconds appended; it stays fixed for the
     * life of the instance.
     */
    private final String randId = UUID.randomUUID().toString() + System.currentTimeMillis();
    private final MutableLiveData<Integer> imageIdLiveData;
    private final View.OnClickListener clickListener;
    private final OnAbilityItemExposeListener exposeListener;

    public AbilityItemView(int imageId, View.OnClickListener clickListener, OnAbilityItemExposeListener exposeListener) {
        imageIdLiveData = new MutableLiveData<>(imageId);
        this.clickListener = clickListener;
        this.exposeListener = exposeListener;
    }

    public String getRandId() {
        return randId;
    }

    public Integer getImageId() {
        return imageIdLiveData.getValue();
    }

    public LiveData<Integer> getImageIdLiveData() {
        return imageIdLiveData;
    }

    public void changeImageId(int imageId) {
        // An id equal to the current one is skipped, so observers are not notified when the image
        // has not changed.
        if (imageId != imageIdLiveData.getValue()) {
            // 主线程更新
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                imageIdLiveData.setValue(imageId);
            } else {
                // 子线程更新
                imageIdLiveData.postValue(imageId);
            }
        }
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public OnAbilityItemExposeListener getExposeListener() {
        return exposeListener;
    }
}
