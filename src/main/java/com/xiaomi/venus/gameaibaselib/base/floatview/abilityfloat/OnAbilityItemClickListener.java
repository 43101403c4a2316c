/*
 * Callback contract for reporting that an ability item was clicked.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat;

public interface OnAbilityItemClickListener {
    void onClickReport();
}
