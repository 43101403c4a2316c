package com.xiaomi.venus.gameaitftlib.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * The lineup the web page hands over through the JS bridge (changeLineup).
 */
public class TftGameLineupDetail {
    private String lineupId;
    private String lineupName;
    private String detailUrl;
    private List<TftGameLineupHeroDetail> heroes;

    public String getLineupId() {
        return lineupId;
    }

    public String getLineupName() {
        return lineupName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public List<TftGameLineupHeroDetail> getHeroes() {
        return heroes;
    }

    public static class TftGameLineupHeroDetail {
        private String name;
        private String img;
        private int price;
        private int isMain;
        private int isTank;
        private int isThreeStar;
        private List<TftGameLineupEquipDetail> equips;

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public int getPrice() {
            return price;
        }

        public int getIsMain() {
            return isMain;
        }

        public int getIsTank() {
            return isTank;
        }

        public int getIsThreeStar() {
            return isThreeStar;
        }

        public List<TftGameLineupEquipDetail> getEquips() {
            return equips;
        }

        /**
         * Heroes are the same hero when their names are equal; the selection lists rely on it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TftGameLineupHeroDetail)) {
                return false;
            }
            return TextUtils.equals(name, ((TftGameLineupHeroDetail) o).name);
        }

        @Override
        public int hashCode() {
            return name == null ? 0 : name.hashCode();
        }
    }

    public static class TftGameLineupEquipDetail {
        private String img;
        private int isRequired;

        public String getImg() {
            return img;
        }

        public int getIsRequired() {
            return isRequired;
        }
    }
}
