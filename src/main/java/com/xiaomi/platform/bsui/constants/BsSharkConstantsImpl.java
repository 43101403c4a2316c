/*
 * Fills the inherited position and region tables with hard-coded points and rectangles under keys
 * beginning "frxy", "kpl" and "pubg", then sets the right and bottom edges of mRecordConfigure.
 * Every value matches BsBullheadConstantsImpl entry for entry, so a change meant for both classes
 * has to be made in both. The four init methods write disjoint keys, so the order in which the
 * constructor calls them does not affect the result.
 */
package com.xiaomi.platform.bsui.constants;

import android.graphics.Point;
import android.graphics.Rect;

import com.xiaomi.platform.base.ConstantsBaseImpl;

import java.util.ArrayList;

/**
 * 用于存放系统常量
 */
public class BsSharkConstantsImpl extends ConstantsBaseImpl {

    public BsSharkConstantsImpl() {
        initWithFrxy();
        initWithKPL();
        initWithPUBG();
        initWithPUBGGlobal();
        mRecordConfigure.right = 1440;
        mRecordConfigure.bottom = 720;
    }

    private void initWithFrxy() {
        mPhashCropPosition.put("frxy", new Point(1550, 0));
        mObjectDetectionPosition.put("frxy", new Point(1550, 0));
        mRegionPosition.put("frxy", new Point(960, 280));
    }

    private void initWithKPL() {
        mPhashCropPosition.put("kpl", new Point(1400, 0));
        mObjectDetectionPosition.put("kpl", new Point(1490, 0));
        mRegionPosition.put("kpl", new Point(840, 320));

        // Each key maps to a list, so the one skill rectangle is wrapped in its own ArrayList.
        ArrayList<Rect> skillRegions = new ArrayList<>();
        skillRegions.add(new Rect(1280, 470, 2100, 1040));
        mPhashRegion.put("kpl_skill", skillRegions);

        ArrayList<Rect> victoryDefeatRegions = new ArrayList<>();
        victoryDefeatRegions.add(new Rect(955, 0, 1205, 90));
        mPhashRegion.put("kpl_victoryDefeat", victoryDefeatRegions);

        ArrayList<Rect> deathRegions = new ArrayList<>();
        deathRegions.add(new Rect(985, 0, 1175, 35));
        mPhashRegion.put("kpl_death", deathRegions);

        ArrayList<Rect> loadingRegions = new ArrayList<>();
        // Builds twenty 160-by-100 rectangles whose left edge steps from 990 to 1009.
        for (int i = 0; i < 20; i++) {
            loadingRegions.add(new Rect(990+i, 490, 1150+i, 590));
        }
        mPhashRegion.put("kpl_loading", loadingRegions);
    }

    private void initWithPUBG() {
        mRegionPosition.put("pubg", new Point(1712, 0));
        mTextPosition.put("pubg", new Point(444, 727));

        ArrayList<Rect> deathRegions = new ArrayList<>();
        // Builds one hundred 174-by-44 rectangles with left edges 60 through 159.
        for (int i = 0; i < 100; i++) {
            deathRegions.add(new Rect(60 + i, 1001, 234 + i, 1045));
        }
        mPhashRegion.put("pubg_death", deathRegions);
        // A single Rect, stored outside mPhashRegion; it coincides with the fourth pubg_death
        // rectangle (i = 3).
        mPhashOffsetRegion.put("pubg_death_offset", new Rect(63, 1001, 237, 1045));

        ArrayList<Rect> victoryDefeatRegions = new ArrayList<>();
        // Three victory/defeat rectangles, kept in the insertion order shown.
        victoryDefeatRegions.add(new Rect(1050, 100, 1120, 133));
        victoryDefeatRegions.add(new Rect(1040, 120, 1120, 155));
        victoryDefeatRegions.add(new Rect(1015, 45, 1115, 90));
        mPhashRegion.put("pubg_victoryDefeat", victoryDefeatRegions);
    }

    private void initWithPUBGGlobal() {
        mRegionPosition.put("pubg_global", new Point(1712, 0));
        mTextPosition.put("pubg_global", new Point(444, 727));
    }
}
