/*
 * Fills the inherited lookup maps with screen coordinates for the "frxy", "kpl", "pubg" and
 * "pubg_global" keys on the umi device. The constructor runs the four setups, then sets the
 * default capture size. Anchor points go into the position maps, and pHash keys map to lists of
 * Rects, several of them one box repeated at one-pixel steps so a matcher can try each placement.
 * The frxy anchors depend on the navigation bar state read during construction. Writing a key
 * again replaces its value.
 */
package com.xiaomi.platform.bsui.constants;

import android.graphics.Point;
import android.graphics.Rect;

import com.xiaomi.platform.base.ConstantsBaseImpl;
import com.xiaomi.platform.reflect.view.IWindowManager;
import com.xiaomi.platform.reflect.view.WindowManagerGlobal;

import java.util.ArrayList;

/**
 * umi 机型的截图区域坐标配置
 */
public class MiUmiConstantsImpl extends ConstantsBaseImpl {

    public MiUmiConstantsImpl() {
        // Each setup writes its own keys, so this order does not change the stored values.
        initWithFrxy();
        initWithKPL();
        initWithPUBG();
        initWithPUBGGlobal();
        //默认截图宽高
        mRecordConfigure.right = 1560;
        // Only right and bottom of the inherited record bounds are set, giving a default capture
        // of 1560 by 720.
        mRecordConfigure.bottom = 720;
    }

    private void initWithFrxy(){
        // Queried once here, so later navigation bar changes do not move the frxy anchors.
        IWindowManager iWindowManager = new IWindowManager(WindowManagerGlobal.getWindowManagerService());
        boolean hasNavigationBar = iWindowManager.hasNavigationBar();
        // Overwritten with x 1670 below when no navigation bar is reported.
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
        // Uses the same region and text anchors as "pubg".
        mTextPosition.put("pubg_global", new Point(504,727));
    }

    private void initWithKPL(){
        mPhashCropPosition.put("kpl",new Point(1490,0));
        mObjectDetectionPosition.put("kpl",new Point(1580,0));
        mRegionPosition.put("kpl", new Point(910,320));//被战塔击败 显示框
        // kpl
        ArrayList<Rect> kplSkill = new ArrayList<>();
        // Rect takes left, top, right, bottom, so this box is 910 by 570.
        kplSkill.add(new Rect(1360,470, 2270,1040));//mPhashRegion区域截图
        mPhashRegion.put("kpl_skill",kplSkill);

        ArrayList<Rect> kplGameWin = new ArrayList<>();
        kplGameWin.add(new Rect(1045,0, 1295,90+0));//mPhashRegion区域截图
        mPhashRegion.put("kpl_victoryDefeat",kplGameWin);

        ArrayList<Rect> kplDeath = new ArrayList<>();
        // A 190 by 30 box from y 5 to 35.
        kplDeath.add(new Rect(1075,5, 1265,35));//mPhashRegion区域截图
        mPhashRegion.put("kpl_death",kplDeath);

        ArrayList<Rect> kplLoading = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Twenty 160 by 100 boxes with lefts from 1080 to 1099.
            kplLoading.add(new Rect(i + 1080, 490, i + 1240, 590));//mPhashRegion区域截图
        }
        mPhashRegion.put("kpl_loading",kplLoading);

        //KPL死亡计数白名单
        ArrayList<Rect> kplDeathOffset = new ArrayList<>();
        for (int i = -4;i<5;i++){
            // Nine 4 by 11 boxes around x 1890, then nine around x 1856, for 18 entries.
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
        for (int i = 0; i < 150; i++) {
            // 150 boxes of 204 by 73 at y 990 to 1063, with lefts from 0 to 149.
            pubgDeath.add(new Rect(i, 990, i + 204, 990 +  73));
        }

        mPhashRegion.put("pubg_death",pubgDeath);

        ArrayList<Rect> pubgLoading = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Thirty boxes of 140 by 44, with lefts from 110 to 139.
            pubgLoading.add(new Rect(i + 110, 958, i + 250,958 +  44));
        }

        mPhashRegion.put("pubg_loading",pubgLoading);

        // A single Rect in the offset map, separate from the list of the same name in
        // mPhashRegion.
        mPhashOffsetRegion.put("pubg_death_offset",new Rect(63,1001,237,1045));

        //游戏结束截图
        ArrayList<Rect> pubgGameWin = new ArrayList<>();
        pubgGameWin.add(new Rect(1140,100, 1210,133));
        pubgGameWin.add(new Rect(1130,120, 1210,155));
        pubgGameWin.add(new Rect(1105,45, 1205,90));
        mPhashRegion.put("pubg_victoryDefeat",pubgGameWin);

        //PUBG个人死亡计数
        ArrayList<Rect> pubgDeathOffset = new ArrayList<>();
        for (int i = -4;i<5;i++){
            // Nine 4 by 4 boxes with lefts from 107 to 115.
            pubgDeathOffset.add(new Rect(i + 111, 1069, i + 115,  1073));
        }
        mPhashRegion.put("pubg_death_offset",pubgDeathOffset);


    }

}
