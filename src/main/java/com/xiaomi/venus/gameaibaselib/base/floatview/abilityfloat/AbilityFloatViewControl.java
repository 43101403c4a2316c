/*
 * Couples the entry view with the expand view. The entry's callbacks open or close the expanded
 * fan, and the expand view's callbacks read the entry's centre and close the entry. Adding or
 * removing an item updates both views. The entry view is built first, so its callback can run
 * before abilityFloatExpandView is assigned; only getAbilityCount checks for that null.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat;

import android.content.Context;

public class AbilityFloatViewControl {

    private final AbilityFloatExpandView abilityFloatExpandView;
    private final AbilityFloatEnterView abilityFloatEnterView;

    public AbilityFloatViewControl(Context context, int enterDefaultStyle, OnAbilityItemClickListener onAbilityItemClickListener, OnAbilityItemExposeListener onAbilityItemExposeListener) {
        abilityFloatEnterView = new AbilityFloatEnterView(context, enterDefaultStyle, new AbilityFloatEnterView.OnAbilityFloatEnterCallback() {
            @Override
            public void onClose(boolean animation) {
                abilityFloatExpandView.closeExpand(animation);
            }

            @Override
            public void onCloseSmall(boolean animation) {
                // Ignores the animation flag and always collapses at once.
                abilityFloatExpandView.closeExpand(false);
            }

            @Override
            public void onOpenExpand(boolean animation) {
                abilityFloatExpandView.openExpand(animation);
            }

            @Override
            public int getAbilityCount() {
                return abilityFloatExpandView == null ? 0 : abilityFloatExpandView.getAbilityDatas().size();
            }
        }, onAbilityItemClickListener, onAbilityItemExposeListener);
        abilityFloatExpandView = new AbilityFloatExpandView(context, new AbilityFloatExpandView.OnAbilityFloatExpandCallback() {
            @Override
            public int getEnterViewExpandStateCenterX() {
                return abilityFloatEnterView.getExpandStateCenterX();
            }

            @Override
            public int getEnterViewExpandStateCenterY() {
                return abilityFloatEnterView.getExpandStateCenterY();
            }

            @Override
            public void clickToClose() {
                abilityFloatEnterView.closeEnter(true);
            }
        });

        // Runs after both fields are assigned, so any callback it triggers can reach both views.
        abilityFloatEnterView.closeEnter(false);
    }

    public void addAbilityFloat(AbilityItemView data) {
        if (data == null) {
            return;
        }

        abilityFloatExpandView.addAbilityFloat(data);
        updateAbilityEnterUI();
    }

    public void removeAbilityFloat(AbilityItemView data) {
        if (data == null) {
            return;
        }

        abilityFloatExpandView.removeAbilityFloat(data);
        updateAbilityEnterUI();
    }

    private void updateAbilityEnterUI() {
        // Removing the last item tears down both views.
        if (abilityFloatExpandView.getAbilityDatas().isEmpty()) {
            release();
            return;
        }

        // A single item is shown directly as the entry's look; two or more items use the default
        // entry, which expands into the fan.
        if (abilityFloatExpandView.getAbilityDatas().size() == 1) {
            abilityFloatEnterView.attachToWindow();
            abilityFloatEnterView.useOtherView(abilityFloatExpandView.getAbilityDatas().get(0).getData());
        } else {
            abilityFloatEnterView.attachToWindow();
            abilityFloatEnterView.useDefaultView();
        }
    }

    public void release() {
        abilityFloatExpandView.removeAllAbilityFloat();
        // The list is now empty, so this removes the expand window whatever its state.
        abilityFloatExpandView.closeExpand(false);

        abilityFloatEnterView.removeFromWindow();
        abilityFloatEnterView.useDefaultView();
    }
}
