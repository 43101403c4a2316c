/*
 * Fills the inherited position and region tables for the "kpl" and "pubg" keys and sets both edges
 * of mRecordConfigure. The constructor calls only initWithKPL and initWithPUBG, so construction
 * writes no "frxy" or "pubg_global" entries and makes no window manager query. Its pubg text point
 * and death rectangles sit much lower than in BsSkywalkerConstantsImpl, while its loading,
 * victory/defeat and offset values repeat that class's values.
 */
package com.xiaomi.platform.bsui.constants;

import android.graphics.Point;
import android.graphics.Rect;

import com.xiaomi.platform.base.ConstantsBaseImpl;
import com.xiaomi.platform.reflect.view.IWindowManager;
import com.xiaomi.platform.reflect.view.WindowManagerGlobal;

import java.util.ArrayList;

/**
 * 用于存放系统常量
 */
public class MiCetusConstantsImpl extends ConstantsBaseImpl {

    public MiCetusConstantsImpl() {
        initWithKPL();
        initWithPUBG();
        // Integer arithmetic runs left to right: 744 * 4 = 2976, then 2976 / 3 = 992 exactly, so
        // right is 992. Writing it as 744 * (4 / 3) would give 744, because 4 / 3 truncates to 1.
        mRecordConfigure.right = 744 * 4/3;
        mRecordConfigure.bottom = 744;
    }

    private void initWithFrxy() {
        Object windowManagerService = WindowManagerGlobal.getWindowManagerService();
        IWindowManager windowManager = new IWindowManager(windowManagerService);
        boolean hasNavigationBar = windowManager.hasNavigationBar();
        mPhashCropPosition.put("frxy", new Point(1730, 0));
        if (!hasNavigationBar) mPhashCropPosition.put("frxy", new Point(1670, 0));
        mObjectDetectionPosition.put("frxy", new Point(1730, 0));
        if (!hasNavigationBar) mObjectDetectionPosition.put("frxy", new Point(1670, 0));
        mRegionPosition.put("frxy", new Point(1040, 280));
    }

    private void initWithKPL() {
        mPhashCropPosition.put("kpl", new Point(1560, 0));
        mObjectDetectionPosition.put("kpl", new Point(1600, 0));
        mRegionPosition.put("kpl", new Point(740, 540));

        ArrayList<Rect> skillRegions = new ArrayList<>();
        skillRegions.add(new Rect(1370, 470, 2330, 1040));
        mPhashRegion.put("kpl_skill", skillRegions);

        ArrayList<Rect> victoryDefeatRegions = new ArrayList<>();
        victoryDefeatRegions.add(new Rect(1075, 0, 1325, 90));
        mPhashRegion.put("kpl_victoryDefeat", victoryDefeatRegions);

        ArrayList<Rect> deathRegions = new ArrayList<>();
        deathRegions.add(new Rect(1105, 5, 1295, 35));
        mPhashRegion.put("kpl_death", deathRegions);

        ArrayList<Rect> loadingRegions = new ArrayList<>();
        // Twenty 160-by-100 rectangles, with the left edge stepping from 1110 to 1129.
        for (int i = 0; i < 20; i++) {
            loadingRegions.add(new Rect(1110 + i, 490, 1270 + i, 590));
        }
        mPhashRegion.put("kpl_loading", loadingRegions);

        ArrayList<Rect> deathOffsetRegions = new ArrayList<>();
        // Two nine-rectangle sweeps, with i from -4 to 4, around x 1890 and then 1856: eighteen
        // 4-by-11 rectangles in one list.
        for(int i = -4;i<5; i++){
            deathOffsetRegions.add(new Rect(1890+i, 22, 1894+i, 33));
        }
        for(int i = -4;i<5; i++){
            deathOffsetRegions.add(new Rect(1856+i, 22, 1860+i, 33));
        }
        mPhashRegion.put("kpl_death_offset", deathOffsetRegions);

    }

    private void initWithPUBGGlobal() {
        mRegionPosition.put("pubg_global", new Point(1880, 0));
        mTextPosition.put("pubg_global", new Point(504, 727));
    }

    private void initWithPUBG() {
        mRegionPosition.put("pubg", new Point(1880, 0));
        mTextPosition.put("pubg", new Point(520, 1412));

        ArrayList<Rect> deathRegions = new ArrayList<>();
        // 150 rectangles of 265 by 93, with the left edge running from 30 to 179; the last one
        // ends at 295 + 149 = 444.
        for (int i = 0; i < 150; i++) {
            deathRegions.add(new Rect(30 + i, 1742, 295 + i, 1835));
        }
        mPhashRegion.put("pubg_death", deathRegions);
        //对局加载的 phash 区域
        ArrayList<Rect> loadingRegions = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            loadingRegions.add(new Rect(110+i, 958, 250 + i, 1002));
        }
        mPhashRegion.put("pubg_loading", loadingRegions);

        // A single fixed Rect, independent of the pubg_death list above; pubg_death_offset also
        // gets a nine-entry list in mPhashRegion below.
        mPhashOffsetRegion.put("pubg_death_offset", new Rect(63, 1001, 237, 1045));

        ArrayList<Rect> victoryDefeatRegions = new ArrayList<>();
        victoryDefeatRegions.add(new Rect(1140, 100, 1210, 133));
        victoryDefeatRegions.add(new Rect(1130, 120, 1210, 155));
        victoryDefeatRegions.add(new Rect(1105, 45, 1205, 90));
        mPhashRegion.put("pubg_victoryDefeat", victoryDefeatRegions);

        ArrayList<Rect> deathOffsetRegions = new ArrayList<>();
        // Nine 4-by-4 rectangles with left edges 107 to 115.
        for(int i = -4;i<5; i++){
            deathOffsetRegions.add(new Rect(111+i, 1069, 115+i, 1073));
        }
        mPhashRegion.put("pubg_death_offset", deathOffsetRegions);
    }
}
