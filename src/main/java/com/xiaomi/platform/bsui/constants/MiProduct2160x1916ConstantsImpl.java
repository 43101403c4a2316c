/*
 * Fills the inherited lookup maps with screen coordinates for the "kpl" and "pubg" keys on a
 * 2160x1916 screen. The constructor runs the KPL setup, then the PUBG setup, then sets the default
 * capture size. Anchor points go into the position maps, and pHash keys map to lists of Rects.
 * Sliding lists hold one box repeated at one-pixel steps, so a matcher can try each placement.
 * Writing a key again replaces its value.
 */
package com.xiaomi.platform.bsui.constants;

import android.graphics.Point;
import android.graphics.Rect;

import com.xiaomi.platform.base.ConstantsBaseImpl;
import com.xiaomi.platform.reflect.view.IWindowManager;
import com.xiaomi.platform.reflect.view.WindowManagerGlobal;

import java.util.ArrayList;

/**
 * 2160x1916 屏幕的截图区域坐标配置
 */
public class MiProduct2160x1916ConstantsImpl extends ConstantsBaseImpl {

    public MiProduct2160x1916ConstantsImpl() {
        initWithKPL();
        initWithPUBG();
        //默认截图宽高
        mRecordConfigure.right = 1440;
        // Only right and bottom of the inherited record bounds are set, giving a default capture
        // of 1440 by 1278.
        mRecordConfigure.bottom = 1278;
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
        // The KPL crop anchor here is x 1400, while the detection anchor stays at 1600.
        mPhashCropPosition.put("kpl",new Point(1400,0));
        mObjectDetectionPosition.put("kpl",new Point(1600,0));
        mRegionPosition.put("kpl", new Point(810,670));//被战塔击败 显示框
        // kpl
        ArrayList<Rect> kplSkill = new ArrayList<>();
        kplSkill.add(new Rect(1370,470, 1370+ 960,570+470));//mPhashRegion区域截图
        mPhashRegion.put("kpl_skill",kplSkill);

        ArrayList<Rect> kplGameWin = new ArrayList<>();
        // A 268 by 115 box at the top edge, from x 950 to 1218. kpl_death below gets the same
        // coordinates in its own list and Rect, so changing one key leaves the other as it is.
        kplGameWin.add(new Rect(950,0, 950+268,  115 + 0));
        mPhashRegion.put("kpl_victoryDefeat",kplGameWin);
        ArrayList<Rect> kplDeath = new ArrayList<>();
        kplDeath.add(new Rect(950,0, 950+268,  115 + 0));
        mPhashRegion.put("kpl_death",kplDeath);
        ArrayList<Rect> kplLoading = new ArrayList<>();
        // Twenty 160 by 100 boxes with lefts from 1110 to 1129.
        for (int i = 0; i < 20; i++) {
            kplLoading.add(new Rect(i + 1110, 490, i + 1270, 590));//mPhashRegion区域截图
        }
        mPhashRegion.put("kpl_loading",kplLoading);

        //KPL死亡计数白名单
        ArrayList<Rect> kplDeathOffset = new ArrayList<>();
        // Two runs of nine 4 by 11 boxes, around x 1890 and x 1856, for 18 entries in total.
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
        // The PUBG text anchor sits at 568,1528, lower than the anchors used for the other
        // screens.
        mTextPosition.put("pubg", new Point(568,1528));

        // pubg
        //死亡logo截图区域

        ArrayList<Rect> pubgDeath = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            // 150 boxes of 230 by 80 at y 1810 to 1890, with lefts from 30 to 179.
            pubgDeath.add(new Rect(i + 30, 1810, (i + 30) + 230,  1810 +  80));
        }
        mPhashRegion.put("pubg_death",pubgDeath);

        ArrayList<Rect> pubgLoading = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Thirty boxes of the same size and row as the death boxes, with lefts from 50 to 79,
            // so every loading box also appears among the death boxes.
            pubgLoading.add(new Rect(i + 50, 1810, (i + 50) + 230,  1810 + 80));
        }

        mPhashRegion.put("pubg_loading",pubgLoading);

        // A single Rect in the offset map, kept apart from the list of the same name stored in
        // mPhashRegion below.
        mPhashOffsetRegion.put("pubg_death_offset",new Rect(63,1001,237,1045));

        //游戏结束截图
        ArrayList<Rect> pubgGameWin = new ArrayList<>();
        // Three fixed boxes, kept in this order.
        pubgGameWin.add(new Rect(1140,100, 1210,133));
        pubgGameWin.add(new Rect(1130,120, 1210,155));
        pubgGameWin.add(new Rect(1105,45, 1205,90));
        mPhashRegion.put("pubg_victoryDefeat",pubgGameWin);

        //PUBG个人死亡计数
        ArrayList<Rect> pubgDeathOffset = new ArrayList<>();
        // Nine 4 by 4 boxes with lefts from 107 to 115.
        for (int i = -4;i<5;i++){
            pubgDeathOffset.add(new Rect(i + 111, 1069, i + 115,  1073));
        }
        mPhashRegion.put("pubg_death_offset",pubgDeathOffset);


    }

}
