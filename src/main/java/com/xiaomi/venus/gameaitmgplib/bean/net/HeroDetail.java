package com.xiaomi.venus.gameaitmgplib.bean.net;

import java.util.Objects;

/**
 * 服务端下发的英雄基础信息 (BP推荐各接口共用)
 */
public class HeroDetail {

    private String heroId;
    private String name;
    // 英雄头像地址
    private String icon;

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HeroDetail that = (HeroDetail) o;
        return Objects.equals(heroId, that.heroId) && Objects.equals(name, that.name) && Objects.equals(icon, that.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(heroId, name, icon);
    }
}
