/*
 * Callback contract for reporting that an ability item was exposed.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat;

public interface OnAbilityItemExposeListener {
    void onExposeReport();
}
