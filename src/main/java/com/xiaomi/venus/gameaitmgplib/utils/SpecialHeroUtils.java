/*
 * Classifies hero ids against two fixed tables built once in the static initializer, a key-hero
 * table and an assassin table, each mapping id to display name. The name getters return null for
 * unknown ids. The finders scan a caller's id set against one table and return the first hit, a
 * random hit, or all hits.
 */
package com.xiaomi.venus.gameaitmgplib.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 特殊英雄工具类
 */
public class SpecialHeroUtils {

    /**
     * 关键英雄列表
     */
    private static LinkedHashMap<String, String> keyHeroMap;

    /**
     * 刺客英雄列表
     */
    private static LinkedHashMap<String, String> assassinHeroMap;

    static {
        // LinkedHashMap keeps insertion order, though the methods below use only get and
        // containsKey.
        keyHeroMap = new LinkedHashMap<>();
        keyHeroMap.put("519", "敖隐");
        keyHeroMap.put("521", "海月");
        keyHeroMap.put("529", "盘古");
        keyHeroMap.put("197", "弈星");
        keyHeroMap.put("176", "杨玉环");
        keyHeroMap.put("187", "东皇太一");
        keyHeroMap.put("191", "大乔");
        keyHeroMap.put("180", "哪吒");
        keyHeroMap.put("186", "太乙真人");
        keyHeroMap.put("184", "蔡文姬");
        keyHeroMap.put("171", "张飞");
        keyHeroMap.put("156", "张良");
        keyHeroMap.put("149", "刘邦");
        keyHeroMap.put("140", "关羽");
        keyHeroMap.put("136", "武则天");
        keyHeroMap.put("135", "项羽");
        keyHeroMap.put("123", "吕布");
        keyHeroMap.put("113", "庄周");
        keyHeroMap.put("544", "赵怀真");
        keyHeroMap.put("105", "廉颇");

        assassinHeroMap = new LinkedHashMap<>();
        assassinHeroMap.put("107", "赵云");
        assassinHeroMap.put("128", "曹操");
        assassinHeroMap.put("131", "李白");
        assassinHeroMap.put("130", "宫本");
        assassinHeroMap.put("134", "达摩");
        assassinHeroMap.put("150", "韩信");
        assassinHeroMap.put("162", "娜可露露");
        assassinHeroMap.put("163", "橘右京");
        assassinHeroMap.put("167", "孙悟空");
        assassinHeroMap.put("195", "玄策");
        assassinHeroMap.put("502", "裴擒虎");
        assassinHeroMap.put("522", "曜");
        assassinHeroMap.put("518", "马超");
        assassinHeroMap.put("531", "镜");
        assassinHeroMap.put("528", "澜");
    }

    public static String getKeyHeroName(String heroId) {
        return keyHeroMap.get(heroId);
    }

    public static String findKeyHero(Set<String> heroSet) {
        // Returns the first id, in heroSet's own iteration order, that is in the key-hero table,
        // or null; heroSet must be non-null.
        for (String heroId : heroSet) {
            if (keyHeroMap.containsKey(heroId)) {
                return heroId;
            }
        }
        return null;
    }

    public static String findKeyHeroRandom(Set<String> heroSet) {
        List<String> tempList = new ArrayList<>();
        for (String heroId : heroSet) {
            // Candidates come from the assassin table, not the key-hero table.
            if (assassinHeroMap.containsKey(heroId)) {
                tempList.add(heroId);
            }
        }
        if (tempList.isEmpty()) {
            return null;
        }
        // Math.random() lies in [0, 1), so the truncated product is a valid index; e.g. 3
        // candidates and 0.7 give 2.1, index 2.
        return tempList.get((int)(Math.random() * tempList.size()));
    }

    public static List<String> findAssassinHeroList(Set<String> heroSet) {
        List<String> tempList = new ArrayList<>();
        for (String heroId : heroSet) {
            if (assassinHeroMap.containsKey(heroId)) {
                tempList.add(heroId);
            }
        }
        if (tempList.isEmpty()) {
            // Returns null rather than an empty list when no assassin matches, so callers must
            // check for null.
            return null;
        }
        return tempList;
    }

    public static String getAssassinName(String heroId) {
        return assassinHeroMap.get(heroId);
    }
}
