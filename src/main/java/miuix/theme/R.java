package miuix.theme;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int actionIconDisabledAlpha = 0x7f04004c;

        public static final int actionIconHeight = 0x7f04004d;

        public static final int actionIconNormalAlpha = 0x7f04004e;

        public static final int actionIconPressedAlpha = 0x7f04004f;

        public static final int actionIconWidth = 0x7f040050;

        public static final int colorCaution = 0x7f040108;

        public static final int colorCautionContainer = 0x7f040109;

        public static final int colorError = 0x7f04010e;

        public static final int colorErrorContainer = 0x7f04010f;

        public static final int colorMask = 0x7f040110;

        public static final int colorOnCaution = 0x7f040111;

        public static final int colorOnError = 0x7f040112;

        public static final int colorOnPrimary = 0x7f040113;

        public static final int colorOnSecondary = 0x7f040114;

        public static final int colorOnSurface = 0x7f040115;

        public static final int colorOnSurfaceOctonary = 0x7f040116;

        public static final int colorOnSurfaceQuaternary = 0x7f040117;

        public static final int colorOnSurfaceSecondary = 0x7f040118;

        public static final int colorOnSurfaceTertiary = 0x7f040119;

        public static final int colorOnTertiary = 0x7f04011a;

        public static final int colorOutline = 0x7f04011b;

        public static final int colorPrimary = 0x7f04011c;

        public static final int colorSecondary = 0x7f04011e;

        public static final int colorSurface = 0x7f04011f;

        public static final int colorSurfaceContainer = 0x7f040120;

        public static final int colorSurfaceContainerHigh = 0x7f040121;

        public static final int colorSurfaceContainerLow = 0x7f040122;

        public static final int colorSurfaceContainerMedium = 0x7f040123;

        public static final int colorSurfaceHigh = 0x7f040124;

        public static final int colorSurfaceHighest = 0x7f040125;

        public static final int colorSurfaceLow = 0x7f040126;

        public static final int colorSurfaceMedium = 0x7f040127;

        public static final int colorTertiary = 0x7f040129;

        private attr() {
        }

    }

    public static final class color {

        public static final int miuix_color_black_level1 = 0x7f0602b1;

        public static final int miuix_color_black_level10 = 0x7f0602b2;

        public static final int miuix_color_black_level2 = 0x7f0602b3;

        public static final int miuix_color_black_level3 = 0x7f0602b4;

        public static final int miuix_color_black_level4 = 0x7f0602b5;

        public static final int miuix_color_black_level5 = 0x7f0602b6;

        public static final int miuix_color_black_level6 = 0x7f0602b7;

        public static final int miuix_color_black_level7 = 0x7f0602b8;

        public static final int miuix_color_black_level8 = 0x7f0602b9;

        public static final int miuix_color_black_level9 = 0x7f0602ba;

        public static final int miuix_color_black_solid_10 = 0x7f0602bb;

        public static final int miuix_color_black_solid_100 = 0x7f0602bc;

        public static final int miuix_color_black_solid_20 = 0x7f0602bd;

        public static final int miuix_color_black_solid_30 = 0x7f0602be;

        public static final int miuix_color_black_solid_40 = 0x7f0602bf;

        public static final int miuix_color_black_solid_50 = 0x7f0602c0;

        public static final int miuix_color_black_solid_60 = 0x7f0602c1;

        public static final int miuix_color_black_solid_70 = 0x7f0602c2;

        public static final int miuix_color_black_solid_80 = 0x7f0602c3;

        public static final int miuix_color_black_solid_90 = 0x7f0602c4;

        public static final int miuix_color_blue_dark_level1 = 0x7f0602c5;

        public static final int miuix_color_blue_dark_level2 = 0x7f0602c6;

        public static final int miuix_color_blue_dark_level3 = 0x7f0602c7;

        public static final int miuix_color_blue_dark_primary_default = 0x7f0602c8;

        public static final int miuix_color_blue_dark_primary_disable = 0x7f0602c9;

        public static final int miuix_color_blue_dark_primary_hover = 0x7f0602ca;

        public static final int miuix_color_blue_dark_primary_pressed = 0x7f0602cb;

        public static final int miuix_color_blue_dark_secondary_default = 0x7f0602cc;

        public static final int miuix_color_blue_dark_secondary_disable = 0x7f0602cd;

        public static final int miuix_color_blue_dark_secondary_hover = 0x7f0602ce;

        public static final int miuix_color_blue_dark_secondary_pressed = 0x7f0602cf;

        public static final int miuix_color_blue_dark_solid_level1 = 0x7f0602d0;

        public static final int miuix_color_blue_dark_solid_level2 = 0x7f0602d1;

        public static final int miuix_color_blue_dark_solid_level3 = 0x7f0602d2;

        public static final int miuix_color_blue_light_level1 = 0x7f0602d3;

        public static final int miuix_color_blue_light_level2 = 0x7f0602d4;

        public static final int miuix_color_blue_light_level3 = 0x7f0602d5;

        public static final int miuix_color_blue_light_primary_default = 0x7f0602d6;

        public static final int miuix_color_blue_light_primary_disable = 0x7f0602d7;

        public static final int miuix_color_blue_light_primary_hover = 0x7f0602d8;

        public static final int miuix_color_blue_light_primary_pressed = 0x7f0602d9;

        public static final int miuix_color_blue_light_secondary_default = 0x7f0602da;

        public static final int miuix_color_blue_light_secondary_disable = 0x7f0602db;

        public static final int miuix_color_blue_light_secondary_hover = 0x7f0602dc;

        public static final int miuix_color_blue_light_secondary_pressed = 0x7f0602dd;

        public static final int miuix_color_blue_light_solid_level1 = 0x7f0602de;

        public static final int miuix_color_blue_light_solid_level2 = 0x7f0602df;

        public static final int miuix_color_blue_light_solid_level3 = 0x7f0602e0;

        public static final int miuix_color_blue_solid_10 = 0x7f0602e1;

        public static final int miuix_color_blue_solid_100 = 0x7f0602e2;

        public static final int miuix_color_blue_solid_20 = 0x7f0602e3;

        public static final int miuix_color_blue_solid_30 = 0x7f0602e4;

        public static final int miuix_color_blue_solid_40 = 0x7f0602e5;

        public static final int miuix_color_blue_solid_50 = 0x7f0602e6;

        public static final int miuix_color_blue_solid_60 = 0x7f0602e7;

        public static final int miuix_color_blue_solid_70 = 0x7f0602e8;

        public static final int miuix_color_blue_solid_80 = 0x7f0602e9;

        public static final int miuix_color_blue_solid_90 = 0x7f0602ea;

        public static final int miuix_color_dark_hovered_mask = 0x7f0602eb;

        public static final int miuix_color_dark_pressed_mask = 0x7f0602ec;

        public static final int miuix_color_deep_orange_dark_level1 = 0x7f0602ed;

        public static final int miuix_color_deep_orange_dark_level2 = 0x7f0602ee;

        public static final int miuix_color_deep_orange_dark_level3 = 0x7f0602ef;

        public static final int miuix_color_deep_orange_dark_primary_default = 0x7f0602f0;

        public static final int miuix_color_deep_orange_dark_primary_disable = 0x7f0602f1;

        public static final int miuix_color_deep_orange_dark_primary_hover = 0x7f0602f2;

        public static final int miuix_color_deep_orange_dark_primary_pressed = 0x7f0602f3;

        public static final int miuix_color_deep_orange_dark_secondary_default = 0x7f0602f4;

        public static final int miuix_color_deep_orange_dark_secondary_disable = 0x7f0602f5;

        public static final int miuix_color_deep_orange_dark_secondary_hover = 0x7f0602f6;

        public static final int miuix_color_deep_orange_dark_secondary_pressed = 0x7f0602f7;

        public static final int miuix_color_deep_orange_dark_solid_level1 = 0x7f0602f8;

        public static final int miuix_color_deep_orange_dark_solid_level2 = 0x7f0602f9;

        public static final int miuix_color_deep_orange_dark_solid_level3 = 0x7f0602fa;

        public static final int miuix_color_deep_orange_light_level1 = 0x7f0602fb;

        public static final int miuix_color_deep_orange_light_level2 = 0x7f0602fc;

        public static final int miuix_color_deep_orange_light_level3 = 0x7f0602fd;

        public static final int miuix_color_deep_orange_light_primary_default = 0x7f0602fe;

        public static final int miuix_color_deep_orange_light_primary_disable = 0x7f0602ff;

        public static final int miuix_color_deep_orange_light_primary_hover = 0x7f060300;

        public static final int miuix_color_deep_orange_light_primary_pressed = 0x7f060301;

        public static final int miuix_color_deep_orange_light_secondary_default = 0x7f060302;

        public static final int miuix_color_deep_orange_light_secondary_disable = 0x7f060303;

        public static final int miuix_color_deep_orange_light_secondary_hover = 0x7f060304;

        public static final int miuix_color_deep_orange_light_secondary_pressed = 0x7f060305;

        public static final int miuix_color_deep_orange_light_solid_level1 = 0x7f060306;

        public static final int miuix_color_deep_orange_light_solid_level2 = 0x7f060307;

        public static final int miuix_color_deep_orange_light_solid_level3 = 0x7f060308;

        public static final int miuix_color_deep_red_dark_level1 = 0x7f060309;

        public static final int miuix_color_deep_red_dark_level2 = 0x7f06030a;

        public static final int miuix_color_deep_red_dark_level3 = 0x7f06030b;

        public static final int miuix_color_deep_red_dark_primary_default = 0x7f06030c;

        public static final int miuix_color_deep_red_dark_primary_disable = 0x7f06030d;

        public static final int miuix_color_deep_red_dark_primary_hover = 0x7f06030e;

        public static final int miuix_color_deep_red_dark_primary_pressed = 0x7f06030f;

        public static final int miuix_color_deep_red_dark_secondary_default = 0x7f060310;

        public static final int miuix_color_deep_red_dark_secondary_disable = 0x7f060311;

        public static final int miuix_color_deep_red_dark_secondary_hover = 0x7f060312;

        public static final int miuix_color_deep_red_dark_secondary_pressed = 0x7f060313;

        public static final int miuix_color_deep_red_dark_solid_level1 = 0x7f060314;

        public static final int miuix_color_deep_red_dark_solid_level2 = 0x7f060315;

        public static final int miuix_color_deep_red_dark_solid_level3 = 0x7f060316;

        public static final int miuix_color_deep_red_light_level1 = 0x7f060317;

        public static final int miuix_color_deep_red_light_level2 = 0x7f060318;

        public static final int miuix_color_deep_red_light_level3 = 0x7f060319;

        public static final int miuix_color_deep_red_light_primary_default = 0x7f06031a;

        public static final int miuix_color_deep_red_light_primary_disable = 0x7f06031b;

        public static final int miuix_color_deep_red_light_primary_hover = 0x7f06031c;

        public static final int miuix_color_deep_red_light_primary_pressed = 0x7f06031d;

        public static final int miuix_color_deep_red_light_secondary_default = 0x7f06031e;

        public static final int miuix_color_deep_red_light_secondary_disable = 0x7f06031f;

        public static final int miuix_color_deep_red_light_secondary_hover = 0x7f060320;

        public static final int miuix_color_deep_red_light_secondary_pressed = 0x7f060321;

        public static final int miuix_color_deep_red_light_solid_level1 = 0x7f060322;

        public static final int miuix_color_deep_red_light_solid_level2 = 0x7f060323;

        public static final int miuix_color_deep_red_light_solid_level3 = 0x7f060324;

        public static final int miuix_color_deeporange_solid_10 = 0x7f060325;

        public static final int miuix_color_deeporange_solid_100 = 0x7f060326;

        public static final int miuix_color_deeporange_solid_20 = 0x7f060327;

        public static final int miuix_color_deeporange_solid_30 = 0x7f060328;

        public static final int miuix_color_deeporange_solid_40 = 0x7f060329;

        public static final int miuix_color_deeporange_solid_50 = 0x7f06032a;

        public static final int miuix_color_deeporange_solid_60 = 0x7f06032b;

        public static final int miuix_color_deeporange_solid_70 = 0x7f06032c;

        public static final int miuix_color_deeporange_solid_80 = 0x7f06032d;

        public static final int miuix_color_deeporange_solid_90 = 0x7f06032e;

        public static final int miuix_color_green_dark_level1 = 0x7f06032f;

        public static final int miuix_color_green_dark_level2 = 0x7f060330;

        public static final int miuix_color_green_dark_level3 = 0x7f060331;

        public static final int miuix_color_green_dark_primary_default = 0x7f060332;

        public static final int miuix_color_green_dark_primary_disable = 0x7f060333;

        public static final int miuix_color_green_dark_primary_hover = 0x7f060334;

        public static final int miuix_color_green_dark_primary_pressed = 0x7f060335;

        public static final int miuix_color_green_dark_secondary_default = 0x7f060336;

        public static final int miuix_color_green_dark_secondary_disable = 0x7f060337;

        public static final int miuix_color_green_dark_secondary_hover = 0x7f060338;

        public static final int miuix_color_green_dark_secondary_pressed = 0x7f060339;

        public static final int miuix_color_green_dark_solid_level1 = 0x7f06033a;

        public static final int miuix_color_green_dark_solid_level2 = 0x7f06033b;

        public static final int miuix_color_green_dark_solid_level3 = 0x7f06033c;

        public static final int miuix_color_green_light_level1 = 0x7f06033d;

        public static final int miuix_color_green_light_level2 = 0x7f06033e;

        public static final int miuix_color_green_light_level3 = 0x7f06033f;

        public static final int miuix_color_green_light_primary_default = 0x7f060340;

        public static final int miuix_color_green_light_primary_disable = 0x7f060341;

        public static final int miuix_color_green_light_primary_hover = 0x7f060342;

        public static final int miuix_color_green_light_primary_pressed = 0x7f060343;

        public static final int miuix_color_green_light_secondary_default = 0x7f060344;

        public static final int miuix_color_green_light_secondary_disable = 0x7f060345;

        public static final int miuix_color_green_light_secondary_hover = 0x7f060346;

        public static final int miuix_color_green_light_secondary_pressed = 0x7f060347;

        public static final int miuix_color_green_light_solid_level1 = 0x7f060348;

        public static final int miuix_color_green_light_solid_level2 = 0x7f060349;

        public static final int miuix_color_green_light_solid_level3 = 0x7f06034a;

        public static final int miuix_color_green_solid_10 = 0x7f06034b;

        public static final int miuix_color_green_solid_100 = 0x7f06034c;

        public static final int miuix_color_green_solid_20 = 0x7f06034d;

        public static final int miuix_color_green_solid_30 = 0x7f06034e;

        public static final int miuix_color_green_solid_40 = 0x7f06034f;

        public static final int miuix_color_green_solid_50 = 0x7f060350;

        public static final int miuix_color_green_solid_60 = 0x7f060351;

        public static final int miuix_color_green_solid_70 = 0x7f060352;

        public static final int miuix_color_green_solid_80 = 0x7f060353;

        public static final int miuix_color_green_solid_90 = 0x7f060354;

        public static final int miuix_color_grey_dark_level1 = 0x7f060355;

        public static final int miuix_color_grey_dark_level2 = 0x7f060356;

        public static final int miuix_color_grey_dark_level3 = 0x7f060357;

        public static final int miuix_color_grey_dark_primary_default = 0x7f060358;

        public static final int miuix_color_grey_dark_primary_disable = 0x7f060359;

        public static final int miuix_color_grey_dark_primary_hover = 0x7f06035a;

        public static final int miuix_color_grey_dark_primary_pressed = 0x7f06035b;

        public static final int miuix_color_grey_dark_secondary_default = 0x7f06035c;

        public static final int miuix_color_grey_dark_secondary_disable = 0x7f06035d;

        public static final int miuix_color_grey_dark_secondary_hover = 0x7f06035e;

        public static final int miuix_color_grey_dark_secondary_pressed = 0x7f06035f;

        public static final int miuix_color_grey_dark_solid_level1 = 0x7f060360;

        public static final int miuix_color_grey_dark_solid_level2 = 0x7f060361;

        public static final int miuix_color_grey_dark_solid_level3 = 0x7f060362;

        public static final int miuix_color_grey_light_level1 = 0x7f060363;

        public static final int miuix_color_grey_light_level2 = 0x7f060364;

        public static final int miuix_color_grey_light_level3 = 0x7f060365;

        public static final int miuix_color_grey_light_primary_default = 0x7f060366;

        public static final int miuix_color_grey_light_primary_disable = 0x7f060367;

        public static final int miuix_color_grey_light_primary_hover = 0x7f060368;

        public static final int miuix_color_grey_light_primary_pressed = 0x7f060369;

        public static final int miuix_color_grey_light_secondary_default = 0x7f06036a;

        public static final int miuix_color_grey_light_secondary_disable = 0x7f06036b;

        public static final int miuix_color_grey_light_secondary_hover = 0x7f06036c;

        public static final int miuix_color_grey_light_secondary_pressed = 0x7f06036d;

        public static final int miuix_color_grey_light_solid_level1 = 0x7f06036e;

        public static final int miuix_color_grey_light_solid_level2 = 0x7f06036f;

        public static final int miuix_color_grey_light_solid_level3 = 0x7f060370;

        public static final int miuix_color_grey_solid_10 = 0x7f060371;

        public static final int miuix_color_grey_solid_100 = 0x7f060372;

        public static final int miuix_color_grey_solid_20 = 0x7f060373;

        public static final int miuix_color_grey_solid_30 = 0x7f060374;

        public static final int miuix_color_grey_solid_40 = 0x7f060375;

        public static final int miuix_color_grey_solid_50 = 0x7f060376;

        public static final int miuix_color_grey_solid_60 = 0x7f060377;

        public static final int miuix_color_grey_solid_70 = 0x7f060378;

        public static final int miuix_color_grey_solid_80 = 0x7f060379;

        public static final int miuix_color_grey_solid_90 = 0x7f06037a;

        public static final int miuix_color_light_hovered_mask = 0x7f06037b;

        public static final int miuix_color_light_pressed_mask = 0x7f06037c;

        public static final int miuix_color_orange_dark_level1 = 0x7f06037d;

        public static final int miuix_color_orange_dark_level2 = 0x7f06037e;

        public static final int miuix_color_orange_dark_level3 = 0x7f06037f;

        public static final int miuix_color_orange_dark_primary_default = 0x7f060380;

        public static final int miuix_color_orange_dark_primary_disable = 0x7f060381;

        public static final int miuix_color_orange_dark_primary_hover = 0x7f060382;

        public static final int miuix_color_orange_dark_primary_pressed = 0x7f060383;

        public static final int miuix_color_orange_dark_secondary_default = 0x7f060384;

        public static final int miuix_color_orange_dark_secondary_disable = 0x7f060385;

        public static final int miuix_color_orange_dark_secondary_hover = 0x7f060386;

        public static final int miuix_color_orange_dark_secondary_pressed = 0x7f060387;

        public static final int miuix_color_orange_dark_solid_level1 = 0x7f060388;

        public static final int miuix_color_orange_dark_solid_level2 = 0x7f060389;

        public static final int miuix_color_orange_dark_solid_level3 = 0x7f06038a;

        public static final int miuix_color_orange_light_level1 = 0x7f06038b;

        public static final int miuix_color_orange_light_level2 = 0x7f06038c;

        public static final int miuix_color_orange_light_level3 = 0x7f06038d;

        public static final int miuix_color_orange_light_primary_default = 0x7f06038e;

        public static final int miuix_color_orange_light_primary_disable = 0x7f06038f;

        public static final int miuix_color_orange_light_primary_hover = 0x7f060390;

        public static final int miuix_color_orange_light_primary_pressed = 0x7f060391;

        public static final int miuix_color_orange_light_secondary_default = 0x7f060392;

        public static final int miuix_color_orange_light_secondary_disable = 0x7f060393;

        public static final int miuix_color_orange_light_secondary_hover = 0x7f060394;

        public static final int miuix_color_orange_light_secondary_pressed = 0x7f060395;

        public static final int miuix_color_orange_light_solid_level1 = 0x7f060396;

        public static final int miuix_color_orange_light_solid_level2 = 0x7f060397;

        public static final int miuix_color_orange_light_solid_level3 = 0x7f060398;

        public static final int miuix_color_orange_solid_10 = 0x7f060399;

        public static final int miuix_color_orange_solid_100 = 0x7f06039a;

        public static final int miuix_color_orange_solid_20 = 0x7f06039b;

        public static final int miuix_color_orange_solid_30 = 0x7f06039c;

        public static final int miuix_color_orange_solid_40 = 0x7f06039d;

        public static final int miuix_color_orange_solid_50 = 0x7f06039e;

        public static final int miuix_color_orange_solid_60 = 0x7f06039f;

        public static final int miuix_color_orange_solid_70 = 0x7f0603a0;

        public static final int miuix_color_orange_solid_80 = 0x7f0603a1;

        public static final int miuix_color_orange_solid_90 = 0x7f0603a2;

        public static final int miuix_color_pure_black = 0x7f0603a3;

        public static final int miuix_color_pure_white = 0x7f0603a4;

        public static final int miuix_color_purple_dark_level1 = 0x7f0603a5;

        public static final int miuix_color_purple_dark_level2 = 0x7f0603a6;

        public static final int miuix_color_purple_dark_level3 = 0x7f0603a7;

        public static final int miuix_color_purple_dark_primary_default = 0x7f0603a8;

        public static final int miuix_color_purple_dark_primary_disable = 0x7f0603a9;

        public static final int miuix_color_purple_dark_primary_hover = 0x7f0603aa;

        public static final int miuix_color_purple_dark_primary_pressed = 0x7f0603ab;

        public static final int miuix_color_purple_dark_secondary_default = 0x7f0603ac;

        public static final int miuix_color_purple_dark_secondary_disable = 0x7f0603ad;

        public static final int miuix_color_purple_dark_secondary_hover = 0x7f0603ae;

        public static final int miuix_color_purple_dark_secondary_pressed = 0x7f0603af;

        public static final int miuix_color_purple_dark_solid_level1 = 0x7f0603b0;

        public static final int miuix_color_purple_dark_solid_level2 = 0x7f0603b1;

        public static final int miuix_color_purple_dark_solid_level3 = 0x7f0603b2;

        public static final int miuix_color_purple_light_level1 = 0x7f0603b3;

        public static final int miuix_color_purple_light_level2 = 0x7f0603b4;

        public static final int miuix_color_purple_light_level3 = 0x7f0603b5;

        public static final int miuix_color_purple_light_primary_default = 0x7f0603b6;

        public static final int miuix_color_purple_light_primary_disable = 0x7f0603b7;

        public static final int miuix_color_purple_light_primary_hover = 0x7f0603b8;

        public static final int miuix_color_purple_light_primary_pressed = 0x7f0603b9;

        public static final int miuix_color_purple_light_secondary_default = 0x7f0603ba;

        public static final int miuix_color_purple_light_secondary_disable = 0x7f0603bb;

        public static final int miuix_color_purple_light_secondary_hover = 0x7f0603bc;

        public static final int miuix_color_purple_light_secondary_pressed = 0x7f0603bd;

        public static final int miuix_color_purple_light_solid_level1 = 0x7f0603be;

        public static final int miuix_color_purple_light_solid_level2 = 0x7f0603bf;

        public static final int miuix_color_purple_light_solid_level3 = 0x7f0603c0;

        public static final int miuix_color_purple_solid_10 = 0x7f0603c1;

        public static final int miuix_color_purple_solid_100 = 0x7f0603c2;

        public static final int miuix_color_purple_solid_20 = 0x7f0603c3;

        public static final int miuix_color_purple_solid_30 = 0x7f0603c4;

        public static final int miuix_color_purple_solid_40 = 0x7f0603c5;

        public static final int miuix_color_purple_solid_50 = 0x7f0603c6;

        public static final int miuix_color_purple_solid_60 = 0x7f0603c7;

        public static final int miuix_color_purple_solid_70 = 0x7f0603c8;

        public static final int miuix_color_purple_solid_80 = 0x7f0603c9;

        public static final int miuix_color_purple_solid_90 = 0x7f0603ca;

        public static final int miuix_color_red_dark_level1 = 0x7f0603cb;

        public static final int miuix_color_red_dark_level2 = 0x7f0603cc;

        public static final int miuix_color_red_dark_level3 = 0x7f0603cd;

        public static final int miuix_color_red_dark_primary_default = 0x7f0603ce;

        public static final int miuix_color_red_dark_primary_disable = 0x7f0603cf;

        public static final int miuix_color_red_dark_primary_hover = 0x7f0603d0;

        public static final int miuix_color_red_dark_primary_pressed = 0x7f0603d1;

        public static final int miuix_color_red_dark_secondary_default = 0x7f0603d2;

        public static final int miuix_color_red_dark_secondary_disable = 0x7f0603d3;

        public static final int miuix_color_red_dark_secondary_hover = 0x7f0603d4;

        public static final int miuix_color_red_dark_secondary_pressed = 0x7f0603d5;

        public static final int miuix_color_red_dark_solid_level1 = 0x7f0603d6;

        public static final int miuix_color_red_dark_solid_level2 = 0x7f0603d7;

        public static final int miuix_color_red_dark_solid_level3 = 0x7f0603d8;

        public static final int miuix_color_red_light_level1 = 0x7f0603d9;

        public static final int miuix_color_red_light_level2 = 0x7f0603da;

        public static final int miuix_color_red_light_level3 = 0x7f0603db;

        public static final int miuix_color_red_light_primary_default = 0x7f0603dc;

        public static final int miuix_color_red_light_primary_disable = 0x7f0603dd;

        public static final int miuix_color_red_light_primary_hover = 0x7f0603de;

        public static final int miuix_color_red_light_primary_pressed = 0x7f0603df;

        public static final int miuix_color_red_light_secondary_default = 0x7f0603e0;

        public static final int miuix_color_red_light_secondary_disable = 0x7f0603e1;

        public static final int miuix_color_red_light_secondary_hover = 0x7f0603e2;

        public static final int miuix_color_red_light_secondary_pressed = 0x7f0603e3;

        public static final int miuix_color_red_light_solid_level1 = 0x7f0603e4;

        public static final int miuix_color_red_light_solid_level2 = 0x7f0603e5;

        public static final int miuix_color_red_light_solid_level3 = 0x7f0603e6;

        public static final int miuix_color_red_solid_10 = 0x7f0603e7;

        public static final int miuix_color_red_solid_100 = 0x7f0603e8;

        public static final int miuix_color_red_solid_20 = 0x7f0603e9;

        public static final int miuix_color_red_solid_30 = 0x7f0603ea;

        public static final int miuix_color_red_solid_40 = 0x7f0603eb;

        public static final int miuix_color_red_solid_50 = 0x7f0603ec;

        public static final int miuix_color_red_solid_60 = 0x7f0603ed;

        public static final int miuix_color_red_solid_70 = 0x7f0603ee;

        public static final int miuix_color_red_solid_80 = 0x7f0603ef;

        public static final int miuix_color_red_solid_90 = 0x7f0603f0;

        public static final int miuix_color_teal_solid_10 = 0x7f0603f1;

        public static final int miuix_color_teal_solid_100 = 0x7f0603f2;

        public static final int miuix_color_teal_solid_20 = 0x7f0603f3;

        public static final int miuix_color_teal_solid_30 = 0x7f0603f4;

        public static final int miuix_color_teal_solid_40 = 0x7f0603f5;

        public static final int miuix_color_teal_solid_50 = 0x7f0603f6;

        public static final int miuix_color_teal_solid_60 = 0x7f0603f7;

        public static final int miuix_color_teal_solid_70 = 0x7f0603f8;

        public static final int miuix_color_teal_solid_80 = 0x7f0603f9;

        public static final int miuix_color_teal_solid_90 = 0x7f0603fa;

        public static final int miuix_color_transparent = 0x7f0603fb;

        public static final int miuix_color_white_level1 = 0x7f060400;

        public static final int miuix_color_white_level10 = 0x7f060401;

        public static final int miuix_color_white_level2 = 0x7f060402;

        public static final int miuix_color_white_level3 = 0x7f060403;

        public static final int miuix_color_white_level4 = 0x7f060404;

        public static final int miuix_color_white_level5 = 0x7f060405;

        public static final int miuix_color_white_level6 = 0x7f060406;

        public static final int miuix_color_white_level7 = 0x7f060407;

        public static final int miuix_color_white_level8 = 0x7f060408;

        public static final int miuix_color_white_level9 = 0x7f060409;

        public static final int miuix_color_white_solid_10 = 0x7f06040a;

        public static final int miuix_color_white_solid_100 = 0x7f06040b;

        public static final int miuix_color_white_solid_20 = 0x7f06040c;

        public static final int miuix_color_white_solid_30 = 0x7f06040d;

        public static final int miuix_color_white_solid_40 = 0x7f06040e;

        public static final int miuix_color_white_solid_50 = 0x7f06040f;

        public static final int miuix_color_white_solid_60 = 0x7f060410;

        public static final int miuix_color_white_solid_70 = 0x7f060411;

        public static final int miuix_color_white_solid_80 = 0x7f060412;

        public static final int miuix_color_white_solid_90 = 0x7f060413;

        public static final int miuix_color_yellow_dark_level1 = 0x7f060414;

        public static final int miuix_color_yellow_dark_level2 = 0x7f060415;

        public static final int miuix_color_yellow_dark_level3 = 0x7f060416;

        public static final int miuix_color_yellow_dark_primary_default = 0x7f060417;

        public static final int miuix_color_yellow_dark_primary_disable = 0x7f060418;

        public static final int miuix_color_yellow_dark_primary_hover = 0x7f060419;

        public static final int miuix_color_yellow_dark_primary_pressed = 0x7f06041a;

        public static final int miuix_color_yellow_dark_secondary_default = 0x7f06041b;

        public static final int miuix_color_yellow_dark_secondary_disable = 0x7f06041c;

        public static final int miuix_color_yellow_dark_secondary_hover = 0x7f06041d;

        public static final int miuix_color_yellow_dark_secondary_pressed = 0x7f06041e;

        public static final int miuix_color_yellow_dark_solid_level1 = 0x7f06041f;

        public static final int miuix_color_yellow_dark_solid_level2 = 0x7f060420;

        public static final int miuix_color_yellow_dark_solid_level3 = 0x7f060421;

        public static final int miuix_color_yellow_light_level1 = 0x7f060422;

        public static final int miuix_color_yellow_light_level2 = 0x7f060423;

        public static final int miuix_color_yellow_light_level3 = 0x7f060424;

        public static final int miuix_color_yellow_light_primary_default = 0x7f060425;

        public static final int miuix_color_yellow_light_primary_disable = 0x7f060426;

        public static final int miuix_color_yellow_light_primary_hover = 0x7f060427;

        public static final int miuix_color_yellow_light_primary_pressed = 0x7f060428;

        public static final int miuix_color_yellow_light_secondary_default = 0x7f060429;

        public static final int miuix_color_yellow_light_secondary_disable = 0x7f06042a;

        public static final int miuix_color_yellow_light_secondary_hover = 0x7f06042b;

        public static final int miuix_color_yellow_light_secondary_pressed = 0x7f06042c;

        public static final int miuix_color_yellow_light_solid_level1 = 0x7f06042d;

        public static final int miuix_color_yellow_light_solid_level2 = 0x7f06042e;

        public static final int miuix_color_yellow_light_solid_level3 = 0x7f06042f;

        public static final int miuix_color_yellow_solid_10 = 0x7f060430;

        public static final int miuix_color_yellow_solid_100 = 0x7f060431;

        public static final int miuix_color_yellow_solid_20 = 0x7f060432;

        public static final int miuix_color_yellow_solid_30 = 0x7f060433;

        public static final int miuix_color_yellow_solid_40 = 0x7f060434;

        public static final int miuix_color_yellow_solid_50 = 0x7f060435;

        public static final int miuix_color_yellow_solid_60 = 0x7f060436;

        public static final int miuix_color_yellow_solid_70 = 0x7f060437;

        public static final int miuix_color_yellow_solid_80 = 0x7f060438;

        public static final int miuix_color_yellow_solid_90 = 0x7f060439;

        public static final int miuix_default_color_caution_container_dark = 0x7f06043a;

        public static final int miuix_default_color_caution_container_light = 0x7f06043b;

        public static final int miuix_default_color_caution_dark = 0x7f06043c;

        public static final int miuix_default_color_caution_light = 0x7f06043d;

        public static final int miuix_default_color_error_container_dark = 0x7f06043e;

        public static final int miuix_default_color_error_container_light = 0x7f06043f;

        public static final int miuix_default_color_error_dark = 0x7f060440;

        public static final int miuix_default_color_error_light = 0x7f060441;

        public static final int miuix_default_color_mask_dark = 0x7f060442;

        public static final int miuix_default_color_mask_light = 0x7f060443;

        public static final int miuix_default_color_on_caution_dark = 0x7f060444;

        public static final int miuix_default_color_on_caution_light = 0x7f060445;

        public static final int miuix_default_color_on_error_dark = 0x7f060446;

        public static final int miuix_default_color_on_error_light = 0x7f060447;

        public static final int miuix_default_color_on_primary_dark = 0x7f060448;

        public static final int miuix_default_color_on_primary_light = 0x7f060449;

        public static final int miuix_default_color_on_secondary_dark = 0x7f06044a;

        public static final int miuix_default_color_on_secondary_light = 0x7f06044b;

        public static final int miuix_default_color_on_surface_dark = 0x7f06044c;

        public static final int miuix_default_color_on_surface_light = 0x7f06044d;

        public static final int miuix_default_color_on_surface_octonary_dark = 0x7f06044e;

        public static final int miuix_default_color_on_surface_octonary_light = 0x7f06044f;

        public static final int miuix_default_color_on_surface_quaternary_dark = 0x7f060450;

        public static final int miuix_default_color_on_surface_quaternary_light = 0x7f060451;

        public static final int miuix_default_color_on_surface_secondary_dark = 0x7f060452;

        public static final int miuix_default_color_on_surface_secondary_light = 0x7f060453;

        public static final int miuix_default_color_on_surface_tertiary_dark = 0x7f060454;

        public static final int miuix_default_color_on_surface_tertiary_light = 0x7f060455;

        public static final int miuix_default_color_on_tertiary_dark = 0x7f060456;

        public static final int miuix_default_color_on_tertiary_light = 0x7f060457;

        public static final int miuix_default_color_outline_dark = 0x7f060458;

        public static final int miuix_default_color_outline_light = 0x7f060459;

        public static final int miuix_default_color_primary_dark = 0x7f06045a;

        public static final int miuix_default_color_primary_light = 0x7f06045b;

        public static final int miuix_default_color_secondary_dark = 0x7f06045c;

        public static final int miuix_default_color_secondary_light = 0x7f06045d;

        public static final int miuix_default_color_surface_container_dark = 0x7f06045e;

        public static final int miuix_default_color_surface_container_high_dark = 0x7f06045f;

        public static final int miuix_default_color_surface_container_high_light = 0x7f060460;

        public static final int miuix_default_color_surface_container_light = 0x7f060461;

        public static final int miuix_default_color_surface_container_low_dark = 0x7f060462;

        public static final int miuix_default_color_surface_container_low_light = 0x7f060463;

        public static final int miuix_default_color_surface_container_medium_dark = 0x7f060464;

        public static final int miuix_default_color_surface_container_medium_light = 0x7f060465;

        public static final int miuix_default_color_surface_dark = 0x7f060466;

        public static final int miuix_default_color_surface_high_dark = 0x7f060467;

        public static final int miuix_default_color_surface_high_light = 0x7f060468;

        public static final int miuix_default_color_surface_highest_dark = 0x7f060469;

        public static final int miuix_default_color_surface_highest_light = 0x7f06046a;

        public static final int miuix_default_color_surface_light = 0x7f06046b;

        public static final int miuix_default_color_surface_low_dark = 0x7f06046c;

        public static final int miuix_default_color_surface_low_light = 0x7f06046d;

        public static final int miuix_default_color_surface_medium_dark = 0x7f06046e;

        public static final int miuix_default_color_surface_medium_light = 0x7f06046f;

        public static final int miuix_default_color_tertiary_dark = 0x7f060470;

        public static final int miuix_default_color_tertiary_light = 0x7f060471;

        private color() {
        }

    }

    public static final class dimen {

        public static final int miuix_font_size_body1 = 0x7f07024a;

        public static final int miuix_font_size_body2 = 0x7f07024b;

        public static final int miuix_font_size_button = 0x7f07024c;

        public static final int miuix_font_size_footnote1 = 0x7f07024d;

        public static final int miuix_font_size_footnote2 = 0x7f07024e;

        public static final int miuix_font_size_headline1 = 0x7f07024f;

        public static final int miuix_font_size_headline2 = 0x7f070250;

        public static final int miuix_font_size_subtitle = 0x7f070251;

        public static final int miuix_font_size_title1 = 0x7f070252;

        public static final int miuix_font_size_title2 = 0x7f070253;

        public static final int miuix_font_size_title3 = 0x7f070254;

        public static final int miuix_font_size_title4 = 0x7f070255;

        public static final int miuix_theme_action_button_height = 0x7f070286;

        public static final int miuix_theme_action_button_width = 0x7f070287;

        public static final int miuix_theme_content_margin_end = 0x7f070288;

        public static final int miuix_theme_content_margin_horizontal_common = 0x7f070289;

        public static final int miuix_theme_content_margin_start = 0x7f07028a;

        public static final int miuix_theme_content_padding_end = 0x7f07028b;

        public static final int miuix_theme_content_padding_horizontal_common = 0x7f07028c;

        public static final int miuix_theme_content_padding_start = 0x7f07028d;

        public static final int miuix_theme_content_total_margin_horizontal = 0x7f07028e;

        public static final int miuix_theme_content_total_padding_horizontal = 0x7f07028f;

        public static final int miuix_theme_margin_base = 0x7f070290;

        public static final int miuix_theme_margin_bottom_common = 0x7f070291;

        public static final int miuix_theme_margin_horizontal_common = 0x7f070292;

        public static final int miuix_theme_margin_top_common = 0x7f070293;

        public static final int miuix_theme_padding_base = 0x7f070294;

        public static final int miuix_theme_padding_bottom_common = 0x7f070295;

        public static final int miuix_theme_padding_horizontal_common = 0x7f070296;

        public static final int miuix_theme_padding_top_common = 0x7f070297;

        public static final int miuix_theme_radius_big = 0x7f070298;

        public static final int miuix_theme_radius_circle = 0x7f070299;

        public static final int miuix_theme_radius_common = 0x7f07029a;

        public static final int miuix_theme_radius_small = 0x7f07029b;

        public static final int miuix_theme_title_button_height = 0x7f07029c;

        public static final int miuix_theme_title_button_width = 0x7f07029d;

        private dimen() {
        }

    }

    public static final class drawable {

        public static final int miuix_action_icon_add_secret_dark = 0x7f080117;

        public static final int miuix_action_icon_add_secret_light = 0x7f080118;

        public static final int miuix_action_icon_back_dark = 0x7f080119;

        public static final int miuix_action_icon_back_light = 0x7f08011a;

        public static final int miuix_action_icon_blocklist_dark = 0x7f08011b;

        public static final int miuix_action_icon_blocklist_light = 0x7f08011c;

        public static final int miuix_action_icon_cancel_dark = 0x7f08011d;

        public static final int miuix_action_icon_cancel_light = 0x7f08011e;

        public static final int miuix_action_icon_confirm_dark = 0x7f08011f;

        public static final int miuix_action_icon_confirm_light = 0x7f080120;

        public static final int miuix_action_icon_copy_dark = 0x7f080121;

        public static final int miuix_action_icon_copy_light = 0x7f080122;

        public static final int miuix_action_icon_cut_dark = 0x7f080123;

        public static final int miuix_action_icon_cut_light = 0x7f080124;

        public static final int miuix_action_icon_delete_dark = 0x7f080125;

        public static final int miuix_action_icon_delete_light = 0x7f080126;

        public static final int miuix_action_icon_deselect_all_dark = 0x7f080127;

        public static final int miuix_action_icon_deselect_all_light = 0x7f080128;

        public static final int miuix_action_icon_discard_dark = 0x7f080129;

        public static final int miuix_action_icon_discard_light = 0x7f08012a;

        public static final int miuix_action_icon_edit_dark = 0x7f08012b;

        public static final int miuix_action_icon_edit_light = 0x7f08012c;

        public static final int miuix_action_icon_edit_message_dark = 0x7f08012d;

        public static final int miuix_action_icon_edit_message_light = 0x7f08012e;

        public static final int miuix_action_icon_favorite_dark = 0x7f08012f;

        public static final int miuix_action_icon_favorite_disable_dark = 0x7f080130;

        public static final int miuix_action_icon_favorite_disable_light = 0x7f080131;

        public static final int miuix_action_icon_favorite_light = 0x7f080132;

        public static final int miuix_action_icon_favorite_normal_dark = 0x7f080133;

        public static final int miuix_action_icon_favorite_normal_light = 0x7f080134;

        public static final int miuix_action_icon_immersion_close_dark = 0x7f080135;

        public static final int miuix_action_icon_immersion_close_light = 0x7f080136;

        public static final int miuix_action_icon_immersion_confirm_dark = 0x7f080137;

        public static final int miuix_action_icon_immersion_confirm_light = 0x7f080138;

        public static final int miuix_action_icon_immersion_delete_dark = 0x7f080139;

        public static final int miuix_action_icon_immersion_delete_light = 0x7f08013a;

        public static final int miuix_action_icon_immersion_done_dark = 0x7f08013b;

        public static final int miuix_action_icon_immersion_done_light = 0x7f08013c;

        public static final int miuix_action_icon_immersion_more_dark = 0x7f08013d;

        public static final int miuix_action_icon_immersion_more_light = 0x7f08013e;

        public static final int miuix_action_icon_info_dark = 0x7f08013f;

        public static final int miuix_action_icon_info_light = 0x7f080140;

        public static final int miuix_action_icon_more_dark = 0x7f080141;

        public static final int miuix_action_icon_more_light = 0x7f080142;

        public static final int miuix_action_icon_move_dark = 0x7f080143;

        public static final int miuix_action_icon_move_light = 0x7f080144;

        public static final int miuix_action_icon_navigator_switch_dark = 0x7f080145;

        public static final int miuix_action_icon_navigator_switch_light = 0x7f080146;

        public static final int miuix_action_icon_new_dark = 0x7f080147;

        public static final int miuix_action_icon_new_light = 0x7f080148;

        public static final int miuix_action_icon_order_dark = 0x7f080149;

        public static final int miuix_action_icon_order_light = 0x7f08014a;

        public static final int miuix_action_icon_paste_dark = 0x7f08014b;

        public static final int miuix_action_icon_paste_light = 0x7f08014c;

        public static final int miuix_action_icon_pause_dark = 0x7f08014d;

        public static final int miuix_action_icon_pause_light = 0x7f08014e;

        public static final int miuix_action_icon_personal_dark = 0x7f08014f;

        public static final int miuix_action_icon_personal_light = 0x7f080150;

        public static final int miuix_action_icon_play_dark = 0x7f080151;

        public static final int miuix_action_icon_play_light = 0x7f080152;

        public static final int miuix_action_icon_redo_dark = 0x7f080153;

        public static final int miuix_action_icon_redo_light = 0x7f080154;

        public static final int miuix_action_icon_refresh_dark = 0x7f080155;

        public static final int miuix_action_icon_refresh_light = 0x7f080156;

        public static final int miuix_action_icon_remove_blocklist_dark = 0x7f080157;

        public static final int miuix_action_icon_remove_blocklist_light = 0x7f080158;

        public static final int miuix_action_icon_remove_secret_dark = 0x7f080159;

        public static final int miuix_action_icon_remove_secret_light = 0x7f08015a;

        public static final int miuix_action_icon_rename_dark = 0x7f08015b;

        public static final int miuix_action_icon_rename_light = 0x7f08015c;

        public static final int miuix_action_icon_restore_dark = 0x7f08015d;

        public static final int miuix_action_icon_restore_light = 0x7f08015e;

        public static final int miuix_action_icon_save_dark = 0x7f08015f;

        public static final int miuix_action_icon_save_light = 0x7f080160;

        public static final int miuix_action_icon_scan_dark = 0x7f080161;

        public static final int miuix_action_icon_scan_light = 0x7f080162;

        public static final int miuix_action_icon_search_dark = 0x7f080163;

        public static final int miuix_action_icon_search_light = 0x7f080164;

        public static final int miuix_action_icon_select_all_dark = 0x7f080165;

        public static final int miuix_action_icon_select_all_light = 0x7f080166;

        public static final int miuix_action_icon_send_dark = 0x7f080167;

        public static final int miuix_action_icon_send_light = 0x7f080168;

        public static final int miuix_action_icon_settings_dark = 0x7f080169;

        public static final int miuix_action_icon_settings_light = 0x7f08016a;

        public static final int miuix_action_icon_share_dark = 0x7f08016b;

        public static final int miuix_action_icon_share_light = 0x7f08016c;

        public static final int miuix_action_icon_stick_dark = 0x7f08016d;

        public static final int miuix_action_icon_stick_light = 0x7f08016e;

        public static final int miuix_action_icon_undo_dark = 0x7f08016f;

        public static final int miuix_action_icon_undo_light = 0x7f080170;

        public static final int miuix_action_icon_unfavorite_dark = 0x7f080171;

        public static final int miuix_action_icon_unfavorite_disable_dark = 0x7f080172;

        public static final int miuix_action_icon_unfavorite_disable_light = 0x7f080173;

        public static final int miuix_action_icon_unfavorite_light = 0x7f080174;

        public static final int miuix_action_icon_unfavorite_normal_dark = 0x7f080175;

        public static final int miuix_action_icon_unfavorite_normal_light = 0x7f080176;

        public static final int miuix_action_icon_unstick_dark = 0x7f080177;

        public static final int miuix_action_icon_unstick_light = 0x7f080178;

        public static final int miuix_action_icon_update_dark = 0x7f080179;

        public static final int miuix_action_icon_update_light = 0x7f08017a;

        private drawable() {
        }

    }

    public static final class string {

        public static final int miuix_font_style_misans_bold_font_family = 0x7f1100df;

        public static final int miuix_font_style_misans_demibold_font_family = 0x7f1100e0;

        public static final int miuix_font_style_misans_extralight_font_family = 0x7f1100e1;

        public static final int miuix_font_style_misans_font_family = 0x7f1100e2;

        public static final int miuix_font_style_misans_heavy_font_family = 0x7f1100e3;

        public static final int miuix_font_style_misans_light_font_family = 0x7f1100e4;

        public static final int miuix_font_style_misans_medium_font_family = 0x7f1100e5;

        public static final int miuix_font_style_misans_normal_font_family = 0x7f1100e6;

        public static final int miuix_font_style_misans_regular_font_family = 0x7f1100e7;

        public static final int miuix_font_style_misans_semibold_font_family = 0x7f1100e8;

        public static final int miuix_font_style_misans_thin_font_family = 0x7f1100e9;

        private string() {
        }

    }

    public static final class style {

        public static final int Miuix_HyperOs_TextAppearance = 0x7f12010b;

        public static final int Miuix_HyperOs_TextAppearance_Body1 = 0x7f12010c;

        public static final int Miuix_HyperOs_TextAppearance_Body2 = 0x7f12010d;

        public static final int Miuix_HyperOs_TextAppearance_Button = 0x7f12010e;

        public static final int Miuix_HyperOs_TextAppearance_Footnote1 = 0x7f12010f;

        public static final int Miuix_HyperOs_TextAppearance_Footnote2 = 0x7f120110;

        public static final int Miuix_HyperOs_TextAppearance_Headline1 = 0x7f120111;

        public static final int Miuix_HyperOs_TextAppearance_Headline2 = 0x7f120112;

        public static final int Miuix_HyperOs_TextAppearance_Subtitle = 0x7f120113;

        public static final int Miuix_HyperOs_TextAppearance_Title1 = 0x7f120114;

        public static final int Miuix_HyperOs_TextAppearance_Title2 = 0x7f120115;

        public static final int Miuix_HyperOs_TextAppearance_Title3 = 0x7f120116;

        public static final int Miuix_HyperOs_TextAppearance_Title4 = 0x7f120117;

        private style() {
        }

    }

    public static final class styleable {

        public static final int ActionIconDrawable_actionIconDisabledAlpha = 0;

        public static final int ActionIconDrawable_actionIconHeight = 1;

        public static final int ActionIconDrawable_actionIconNormalAlpha = 2;

        public static final int ActionIconDrawable_actionIconPressedAlpha = 3;

        public static final int ActionIconDrawable_actionIconWidth = 4;

        public static final int[] ActionIconDrawable = {
                0x7f04004c, 0x7f04004d, 0x7f04004e, 0x7f04004f, 0x7f040050
        };

        public static final int Theme_colorCaution = 0;

        public static final int Theme_colorCautionContainer = 1;

        public static final int Theme_colorError = 2;

        public static final int Theme_colorErrorContainer = 3;

        public static final int Theme_colorMask = 4;

        public static final int Theme_colorOnCaution = 5;

        public static final int Theme_colorOnError = 6;

        public static final int Theme_colorOnPrimary = 7;

        public static final int Theme_colorOnSecondary = 8;

        public static final int Theme_colorOnSurface = 9;

        public static final int Theme_colorOnSurfaceOctonary = 10;

        public static final int Theme_colorOnSurfaceQuaternary = 11;

        public static final int Theme_colorOnSurfaceSecondary = 12;

        public static final int Theme_colorOnSurfaceTertiary = 13;

        public static final int Theme_colorOnTertiary = 14;

        public static final int Theme_colorOutline = 15;

        public static final int Theme_colorPrimary = 16;

        public static final int Theme_colorSecondary = 17;

        public static final int Theme_colorSurface = 18;

        public static final int Theme_colorSurfaceContainer = 19;

        public static final int Theme_colorSurfaceContainerHigh = 20;

        public static final int Theme_colorSurfaceContainerLow = 21;

        public static final int Theme_colorSurfaceContainerMedium = 22;

        public static final int Theme_colorSurfaceHigh = 23;

        public static final int Theme_colorSurfaceHighest = 24;

        public static final int Theme_colorSurfaceLow = 25;

        public static final int Theme_colorSurfaceMedium = 26;

        public static final int Theme_colorTertiary = 27;

        public static final int[] Theme = {
                0x7f040108, 0x7f040109, 0x7f04010e, 0x7f04010f,
                0x7f040110, 0x7f040111, 0x7f040112, 0x7f040113,
                0x7f040114, 0x7f040115, 0x7f040116, 0x7f040117,
                0x7f040118, 0x7f040119, 0x7f04011a, 0x7f04011b,
                0x7f04011c, 0x7f04011e, 0x7f04011f, 0x7f040120,
                0x7f040121, 0x7f040122, 0x7f040123, 0x7f040124,
                0x7f040125, 0x7f040126, 0x7f040127, 0x7f040129
        };

        private styleable() {
        }

    }

}
