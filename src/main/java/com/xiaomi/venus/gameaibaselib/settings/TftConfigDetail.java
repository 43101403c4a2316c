/*
 * Mutable holder for one int, autoLevelLimitMoney, set by the constructor and changeable through
 * its setter.
 */
package com.xiaomi.venus.gameaibaselib.settings;

public class TftConfigDetail {
    private int autoLevelLimitMoney;

    public TftConfigDetail(int autoLevelLimitMoney) {
        this.autoLevelLimitMoney = autoLevelLimitMoney;
    }

    public int getAutoLevelLimitMoney() {
        return autoLevelLimitMoney;
    }

    public void setAutoLevelLimitMoney(int autoLevelLimitMoney) {
        this.autoLevelLimitMoney = autoLevelLimitMoney;
    }
}
