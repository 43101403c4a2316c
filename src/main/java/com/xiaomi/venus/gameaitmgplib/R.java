package com.xiaomi.venus.gameaitmgplib;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int tmgp_scene_bp_tip_in = 2130772064;

    public static final int tmgp_scene_bp_tip_out = 2130772065;

    public static final int tmgp_scene_final_tip_in = 2130772066;

    public static final int tmgp_scene_final_tip_out = 2130772067;

    private anim() {
    }
  }

  public static final class color {
    public static final int black = 2131099681;

    public static final int color_5FD6FC = 2131099694;

    public static final int transparent = 2131100845;

    public static final int white = 2131100846;

    public static final int white_transparent_10 = 2131100847;

    private color() {
    }
  }

  public static final class drawable {
    public static final int bg_tmgp_scene_100004_keyword = 2131230915;

    public static final int bg_tmgp_tip = 2131230916;

    public static final int bg_tmgp_tip_button = 2131230917;

    public static final int bg_tmgp_tip_oneline = 2131230918;

    public static final int bg_tmgp_tip_twoline = 2131230919;

    public static final int icon_tmgp_game_ai = 2131230990;

    public static final int icon_tmgp_loading_tip_close = 2131230991;

    public static final int icon_tmgp_tip_ai = 2131230992;

    public static final int icon_tmgp_tip_close = 2131230993;

    public static final int icon_tmgp_tip_more = 2131230994;

    public static final int tmgp_final_progress_color = 2131231770;

    private drawable() {
    }
  }

  public static final class id {
    public static final int fl_tip_desc = 2131362006;

    public static final int it_tip_desc = 2131362052;

    public static final int it_tip_desc2 = 2131362053;

    public static final int iv_ai = 2131362056;

    public static final int iv_tip_close = 2131362075;

    public static final int ll_more = 2131362096;

    private id() {
    }
  }

  public static final class layout {
    public static final int view_tmgp_final_step_loading = 2131558573;

    public static final int view_tmgp_scene_100001 = 2131558574;

    public static final int view_tmgp_scene_100002 = 2131558575;

    public static final int view_tmgp_scene_100003_style_1001 = 2131558576;

    public static final int view_tmgp_scene_100003_style_1002 = 2131558577;

    public static final int view_tmgp_scene_100003_style_1003 = 2131558578;

    public static final int view_tmgp_scene_100004 = 2131558579;

    private layout() {
    }
  }

  public static final class style {
    public static final int Tmgp_scene_bp_tip_anim = 2131886541;

    public static final int Tmgp_scene_final_tip_anim = 2131886542;

    public static final int Tmgp_scene_tip_bt = 2131886543;

    public static final int Tmgp_scene_tip_desc = 2131886544;

    public static final int Tmgp_scene_tip_desc_big = 2131886545;

    public static final int Tmgp_scene_tip_keyword = 2131886546;

    public static final int Tmgp_scene_tip_title = 2131886547;

    private style() {
    }
  }
}
