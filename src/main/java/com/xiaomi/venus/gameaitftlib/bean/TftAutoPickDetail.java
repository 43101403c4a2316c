package com.xiaomi.venus.gameaitftlib.bean;

import android.text.TextUtils;

import com.xiaomi.venus.gameaibaselib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the auto-pick panel hands to the pick thread: the selected heroes and the gold to keep.
 */
public class TftAutoPickDetail {
    private final List<String> selectHeroes = new ArrayList<>();
    private final int limitMinMoney;

    public TftAutoPickDetail(List<TftGameLineupDetail.TftGameLineupHeroDetail> heroes, int limitMinMoney) {
        if (heroes != null) {
            for (TftGameLineupDetail.TftGameLineupHeroDetail hero : heroes) {
                if (hero != null && !TextUtils.isEmpty(hero.getName())) {
                    selectHeroes.add(hero.getName());
                }
            }
        }
        this.limitMinMoney = limitMinMoney;
    }

    public int getRealLimitMinMoney() {
        return limitMinMoney;
    }

    /**
     * The shop name comes from OCR, so a name similar to a selected one counts.
     */
    public boolean containsSelectHero(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String select : selectHeroes) {
            if (StringUtils.similar(select, name)) {
                return true;
            }
        }
        return false;
    }
}
