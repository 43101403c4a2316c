/*
 * Fills the inherited lookup maps with screen coordinates for the "kpl" and "pubg" keys on the lmi
 * device. The constructor runs the KPL setup, then the PUBG setup, then sets the default capture
 * size. Single anchor points go into the position maps. Each pHash key maps to a list of Rects,
 * often one box copied many times and shifted a pixel each time, so a matcher can try every
 * placement. A put on an existing key replaces its value, so the last write wins.
 */
package com.xiaomi.platform.bsui.constants;

import android.graphics.Point;
import android.graphics.Rect;

import com.xiaomi.platform.base.ConstantsBaseImpl;
import com.xiaomi.platform.reflect.view.IWindowManager;
import com.xiaomi.platform.reflect.view.WindowManagerGlobal;

import java.util.ArrayList;

/**
 * lmi 机型的截图区域坐标配置
 */
public class MiLmiConstantsImpl extends ConstantsBaseImpl {

    public MiLmiConstantsImpl() {
        initWithKPL();
        initWithPUBG();
        //默认截图宽高
        mRecordConfigure.right = 1600;
        // Only right and bottom of the inherited record bounds are set here, giving a default
        // capture of 1600 by 720.
        mRecordConfigure.bottom = 720;
    }

    private void initWithFrxy(){
        IWindowManager iWindowManager = new IWindowManager(WindowManagerGlobal.getWindowManagerService());
        boolean hasNavigationBar = iWindowManager.hasNavigationBar();
        mPhashCropPosition.put("frxy",new Point(1730,0));
        if (!hasNavigationBar) {
            mPhashCropPosition.put("frxy",new Point(1670,0));
        }

        mObjectDetectionPosition.put("frxy",new Point(1730,0));
        if (!hasNavigationBar) {
            mObjectDetectionPosition.put("frxy",new Point(1670,0));
        }
        mRegionPosition.put("frxy", new Point(1040,280));

    }
    private void initWithPUBGGlobal(){
        mRegionPosition.put("pubg_global", new Point(1880,0));
        mTextPosition.put("pubg_global", new Point(504,727));
    }

    private void initWithKPL(){
        mPhashCropPosition.put("kpl",new Point(1519,0));
        mObjectDetectionPosition.put("kpl",new Point(1600,0));
        mRegionPosition.put("kpl", new Point(910,320));//被战塔击败 显示框
        // kpl
        ArrayList<Rect> kplSkill = new ArrayList<>();
        // Rect takes left, top, right, bottom, so this box spans x 1370 to 2330 and y 470 to 1040,
        // which is 960 by 570.
        kplSkill.add(new Rect(1370,470, 1370+ 960,570+470));//mPhashRegion区域截图
        mPhashRegion.put("kpl_skill",kplSkill);

        ArrayList<Rect> kplGameWin = new ArrayList<>();
        kplGameWin.add(new Rect(1075,0, 1075+ 250,90+0));//mPhashRegion区域截图
        mPhashRegion.put("kpl_victoryDefeat",kplGameWin);

        ArrayList<Rect> kplDeath = new ArrayList<>();
        kplDeath.add(new Rect(1105,5, 1105+ 190, 5 + 30));//mPhashRegion区域截图
        mPhashRegion.put("kpl_death",kplDeath);

        ArrayList<Rect> kplLoading = new ArrayList<>();
        // Twenty boxes of 160 by 100, each one pixel right of the last, with lefts running from
        // 1110 to 1129.
        for (int i = 0; i < 20; i++) {
            kplLoading.add(new Rect(i + 1110, 490, i + 1270, 590));//mPhashRegion区域截图
        }
        mPhashRegion.put("kpl_loading",kplLoading);

        //KPL死亡计数白名单
        ArrayList<Rect> kplDeathOffset = new ArrayList<>();
        // i runs from -4 to 4, giving nine 4 by 11 boxes around x 1890. The next loop adds nine
        // more around x 1856, so the list holds 18.
        for (int i = -4;i<5;i++){
            kplDeathOffset.add(new Rect(i + 1890, 22, i + 1894,  33));
        }
        for (int i = -4;i<5;i++){
            kplDeathOffset.add(new Rect(i + 1856, 22, i + 1860,  33));
        }
        mPhashRegion.put("kpl_death_offset",kplDeathOffset);
    }


    private void initWithPUBG(){
        mRegionPosition.put("pubg", new Point(1880,0));
        mTextPosition.put("pubg", new Point(504,727));

        // pubg
        //死亡logo截图区域

        ArrayList<Rect> pubgDeath = new ArrayList<>();
        // 150 boxes of 204 by 73 at y 990 to 1063, with lefts sliding from 0 to 149.
        for (int i = 0; i < 150; i++) {
            pubgDeath.add(new Rect(i, 990, i + 204, 990 +  73));
        }

        mPhashRegion.put("pubg_death",pubgDeath);

        ArrayList<Rect> pubgLoading = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            // Fifty boxes of 193 by 66, with lefts from 110 to 159.
            pubgLoading.add(new Rect(i + 110, 994, i + 303,994 +  66));
        }

        mPhashRegion.put("pubg_loading",pubgLoading);

        // This single Rect goes into the offset map under the same key as the list stored below in
        // mPhashRegion. The maps are separate, so neither write replaces the other.
        mPhashOffsetRegion.put("pubg_death_offset",new Rect(63,1001,237,1045));

        //游戏结束截图
        ArrayList<Rect> pubgGameWin = new ArrayList<>();
        // Three fixed boxes rather than a sliding set; a caller that walks the list sees them in
        // this order.
        pubgGameWin.add(new Rect(1140,100, 1210,133));
        pubgGameWin.add(new Rect(1130,120, 1210,155));
        pubgGameWin.add(new Rect(1105,45, 1205,90));
        mPhashRegion.put("pubg_victoryDefeat",pubgGameWin);

        //PUBG个人死亡计数
        ArrayList<Rect> pubgDeathOffset = new ArrayList<>();
        for (int i = -4;i<5;i++){
            // Nine 4 by 4 boxes with lefts from 107 to 115, at y 1069 to 1073.
            pubgDeathOffset.add(new Rect(i + 111, 1069, i + 115,  1073));
        }
        mPhashRegion.put("pubg_death_offset",pubgDeathOffset);


    }

}
