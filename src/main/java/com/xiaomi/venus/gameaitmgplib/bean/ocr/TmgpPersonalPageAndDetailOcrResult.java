/*
 * Holds the text OCR reads from a personal match page: score, level, title, MVP mark and hero as
 * strings, plus three maps of named values for the route, team and combat sections. isValid looks
 * only at the maps and ignores the string fields.
 */
package com.xiaomi.venus.gameaitmgplib.bean.ocr;

import java.util.HashMap;
import java.util.Map;

public class TmgpPersonalPageAndDetailOcrResult {


    /*
     * 战绩评分
     */
    public String score;
    /*
     * 等级
     */
    public String level;
    /*
     * 称号
     */
    public String title;
    /*
     * MVP
     */
    public String mvp;

    /*
     * 路线表现
     */
    public Map<String, Object> routePerformanceMap = new HashMap<>();

    /*
     * 团队贡献
     */
    public Map<String, Object> teamPerformanceMap = new HashMap<>();

    /*
     * 对局数据
     */
    public Map<String, Object> combatPerformanceMap = new HashMap<>();

    /*
     * 英雄
     */
    public String hero;

    @Override
    public String toString() {
        return "TmgpPersonalPageAndDetailOcrResult{" +
                "score='" + score + '\'' +
                ", level='" + level + '\'' +
                ", title='" + title + '\'' +
                ", mvp='" + mvp + '\'' +
                ", routePerformanceMap=" + routePerformanceMap +
                ", teamPerformanceMap=" + teamPerformanceMap +
                ", combatPerformanceMap=" + combatPerformanceMap +
                ", hero='" + hero + '\'' +
                '}';
    }

    /**
     * 判定结果是否完整
     */
    public boolean isValid() {
        // 统计这3个地方的内容总数
        if (routePerformanceMap.size() + teamPerformanceMap.size() + combatPerformanceMap.size() >= 3) {
            // The entry counts are summed, so no single map must be filled. Example: two route
            // entries and one combat entry make 3 and pass even with the team map empty. The maps
            // are non-null unless reassigned, since they are initialized at declaration.
            return true;
        }
        return false;
    }

}
