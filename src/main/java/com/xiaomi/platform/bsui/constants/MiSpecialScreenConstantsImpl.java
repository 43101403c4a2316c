/*
 * Fills the inherited lookup maps with screen coordinates for the "frxy", "kpl", "pubg" and
 * "pubg_global" keys. The KPL boxes are shifted right by a per-product offset. The constructor
 * runs all four setups, then sets the default capture size. getOffsetX chooses the shift from a
 * product name. The plain product name is used first, and the encrypted name replaces it when that
 * name is in the 1916x2160 product set. The frxy anchors depend on whether the window manager
 * reports a navigation bar when the object is built.
 */
package com.xiaomi.platform.bsui.constants;

import android.graphics.Point;
import android.graphics.Rect;

import com.xiaomi.platform.BasePlatformApi;
import com.xiaomi.platform.base.ConstantsBaseImpl;
import com.xiaomi.platform.reflect.view.IWindowManager;
import com.xiaomi.platform.reflect.view.WindowManagerGlobal;

import java.util.ArrayList;

/**
 * 特殊屏幕机型的截图区域坐标配置，KPL 区域按机型横向偏移
 */
public class MiSpecialScreenConstantsImpl extends ConstantsBaseImpl {

    public int mPUBGOffsetX = 0;
    public int mPUBGOffsetY = 0;

    public int mKPLOffsetX = 0;
    public int mKPLOffsetY = 0;

    /**
     * The four setups write different keys, so their order does not change the result.
     */
    public MiSpecialScreenConstantsImpl() {
        initWithFrxy();
        initWithKPL();
        initWithPUBG();
        initWithPUBGGlobal();
        //默认截图宽高
        mRecordConfigure.right = 1560;
        mRecordConfigure.bottom = 720;
    }

    private void initWithFrxy(){
        // The navigation bar is queried once, during construction, so the frxy anchors do not
        // follow later changes.
        IWindowManager iWindowManager = new IWindowManager(WindowManagerGlobal.getWindowManagerService());
        boolean hasNavigationBar = iWindowManager.hasNavigationBar();
        // The second put replaces the first, so without a navigation bar the stored x is 1670,
        // otherwise 1730.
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
        // Starts from the plain product name. The check below can replace the result with the
        // offset for the encrypted name.
        int x = getOffsetX(BasePlatformApi.getProduct(),"kpl");

        // with encryption
        if(ConstantsBaseImpl.PRODUCTS_1916_2160.contains(BasePlatformApi.getProductWithEncryption())){
            x = getOffsetX(BasePlatformApi.getProductWithEncryption(),"kpl");
        }
        // The crop anchor moves left by x while the other boxes move right by x. With x = 43 the
        // crop point is 1447 and the detection point is 1623.
        mPhashCropPosition.put("kpl",new Point(1490-x,0));
        mObjectDetectionPosition.put("kpl",new Point(1580+x,0));
        mRegionPosition.put("kpl", new Point(910+x,320));//被战塔击败 显示框
        // kpl
        ArrayList<Rect> kplSkill = new ArrayList<>();
        // With x = 43 this box spans 1403 to 2313 horizontally and 470 to 1040 vertically.
        kplSkill.add(new Rect(1360+x,470, 2270+x,1040));//mPhashRegion区域截图
        mPhashRegion.put("kpl_skill",kplSkill);

        ArrayList<Rect> kplGameWin = new ArrayList<>();
        kplGameWin.add(new Rect(1045+x,0, 1295+x,90+0));//mPhashRegion区域截图
        mPhashRegion.put("kpl_victoryDefeat",kplGameWin);

        ArrayList<Rect> kplDeath = new ArrayList<>();
        kplDeath.add(new Rect(1075+x,5, 1265+x,35));//mPhashRegion区域截图
        mPhashRegion.put("kpl_death",kplDeath);

        ArrayList<Rect> kplLoading = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Twenty 160 by 100 boxes. With x = 0 the lefts run from 1080 to 1099.
            kplLoading.add(new Rect(i + 1080+x, 490, i + 1240+x, 590));//mPhashRegion区域截图
        }
        mPhashRegion.put("kpl_loading",kplLoading);

        //KPL死亡计数白名单
        ArrayList<Rect> kplDeathOffset = new ArrayList<>();
        for (int i = -4;i<5;i++){
            // Nine 4 by 11 boxes around 1890 + x, then nine around 1856 + x, for 18 entries.
            kplDeathOffset.add(new Rect(i + 1890+x, 22, i + 1894+x,  33));
        }
        for (int i = -4;i<5;i++){
            kplDeathOffset.add(new Rect(i + 1856+x, 22, i + 1860+x,  33));
        }
        mPhashRegion.put("kpl_death_offset",kplDeathOffset);
    }



    private void initWithPUBG(){
        mRegionPosition.put("pubg", new Point(1880,0));
        mTextPosition.put("pubg", new Point(504,727));

        // pubg
        //死亡logo截图区域

        ArrayList<Rect> pubgDeath = new ArrayList<>();
        // 150 boxes of 204 by 73 at y 990 to 1063. PUBG boxes take no offset.
        for (int i = 0; i < 150; i++) {
            pubgDeath.add(new Rect(i, 990, i + 204, 990 +  73));
        }

        mPhashRegion.put("pubg_death",pubgDeath);

        ArrayList<Rect> pubgLoading = new ArrayList<>();
        // Thirty boxes of 140 by 44, with lefts from 110 to 139.
        for (int i = 0; i < 30; i++) {
            pubgLoading.add(new Rect(i + 110, 958, i + 250,958 +  44));
        }

        mPhashRegion.put("pubg_loading",pubgLoading);

        // A single Rect in the offset map, separate from the list stored under the same key in
        // mPhashRegion.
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
        for (int i = -4;i<5;i++){
            // Nine 4 by 4 boxes with lefts from 107 to 115.
            pubgDeathOffset.add(new Rect(i + 111, 1069, i + 115,  1073));
        }
        mPhashRegion.put("pubg_death_offset",pubgDeathOffset);


    }

    /**
     * For "cepheus", "kpl" returns 43 and "pubg" returns 33. Any other flag falls through to the
     * default and returns 0, as every other product does.
     */
    private int getOffsetX(String product,String objFlag){
        switch (product){
            case "cepheus":
                if ("kpl".equals(objFlag))
                    return 43;
                if ("pubg".equals(objFlag))
                    return 33;
            default:
                return 0;
        }
    }

}
