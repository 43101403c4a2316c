package com.xiaomi.venus.gameaimingchaolib;

public final class R {

  private R() {
  }


  public static final class anim {

    public static final int mingchao_scene_tip_in = 2130772035;
    public static final int mingchao_scene_tip_out = 2130772036;

    private anim() {
    }
  }

  public static final class id {

    public static final int tv_mingchao_tips_button = 2131362334;
    public static final int tv_mingchao_tips_main = 2131362335;


    private id() {
    }
  }


  public static final class layout {

    public static final int view_mingchao_tips = 2131558547;


    private layout() {
    }
  }

  public static final class style {

    public static final int Mingchao_scene_tip_anim = 2131886293;
    public static final int style_mingchao_tv_tips_button = 2131886835;
    public static final int style_mingchao_tv_tips_main = 2131886836;


    private style() {
    }
  }

  public static final class drawable {

    public static final int bg_mingchao_tip = 2131230900;
    public static final int bg_mingchao_tips_button = 2131230901;
    public static final int icon_mingchao_game_ai = 2131230960;

    private drawable() {
    }
  }
}
