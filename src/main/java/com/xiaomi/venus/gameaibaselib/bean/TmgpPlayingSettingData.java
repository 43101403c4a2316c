package com.xiaomi.venus.gameaibaselib.bean;

/**
 * The in-game tip item: the operate state is a TmgpPlayingSettingOperateState value (off, barrage
 * or speech), so any value above 0 enables it.
 */
public class TmgpPlayingSettingData extends SettingData {

    public TmgpPlayingSettingData(int cloudState, int operateState, String cloudConfig, String cloudStateText) {
        super(cloudState, operateState, cloudConfig, cloudStateText);
    }
}
