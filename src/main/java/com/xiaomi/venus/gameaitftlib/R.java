package com.xiaomi.venus.gameaitftlib;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int tft_rune_recommend_view_in = 2130772058;
        public static final int tft_rune_recommend_view_out = 2130772059;
        public static final int tft_scene_tip_in = 2130772060;
        public static final int tft_scene_tip_out = 2130772061;
        public static final int tft_total_float_in = 2130772062;
        public static final int tft_total_float_out = 2130772063;
    }

    public static final class attr {
        private attr() {
        }

        public static final int filterViewMaxHeight = 2130969023;
        public static final int maxHeight = 2130969215;
    }

    public static final class color {
        private color() {
        }

        public static final int equips_boarder = 2131099700;
        public static final int hero_boarder_price_1 = 2131099705;
        public static final int hero_boarder_price_2 = 2131099706;
        public static final int hero_boarder_price_3 = 2131099707;
        public static final int hero_boarder_price_4 = 2131099708;
        public static final int hero_boarder_price_5 = 2131099709;
        public static final int hero_boarder_price_6_center = 2131099710;
        public static final int hero_boarder_price_6_end = 2131099711;
        public static final int hero_boarder_price_6_start = 2131099712;
        public static final int hero_boarder_select_normal = 2131099713;
        public static final int hero_boarder_select_selected = 2131099714;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bg_d7c69f_button = 2131230895;
        public static final int bg_d7c69f_button_pad = 2131230896;
        public static final int bg_line_tft_expand_bottom = 2131230898;
        public static final int bg_line_tft_expand_top = 2131230899;
        public static final int bg_tft_check_box = 2131230902;
        public static final int bg_tft_tips_auto_level = 2131230903;
        public static final int bg_tft_tips_button = 2131230904;
        public static final int bg_tft_tips_stud_off = 2131230905;
        public static final int bg_tft_tips_stud_on = 2131230906;
        public static final int bg_tft_total_line = 2131230907;
        public static final int bg_tft_total_modellist_item = 2131230908;
        public static final int bg_tft_total_modellist_item_normal = 2131230909;
        public static final int bg_tft_total_modellist_item_select = 2131230910;
        public static final int bg_tft_web_error = 2131230911;
        public static final int bg_tft_web_retry = 2131230912;
        public static final int icon_carry_hero = 2131230947;
        public static final int icon_equipment_arrow_right = 2131230956;
        public static final int icon_game_ai_tag = 2131230957;
        public static final int icon_guidance = 2131230958;
        public static final int icon_info = 2131230959;

        public static final int icon_star = 2131230962;
        public static final int icon_tank_hero = 2131230963;
        public static final int icon_tft_ai = 2131230964;
        public static final int icon_tft_auto_level = 2131230965;
        public static final int icon_tft_auto_pick_button = 2131230966;
        public static final int icon_tft_back = 2131230967;
        public static final int icon_tft_check_box_off = 2131230968;
        public static final int icon_tft_check_box_on = 2131230969;
        public static final int icon_tft_clear = 2131230970;
        public static final int icon_tft_filter_selected = 2131230971;
        public static final int icon_tft_finish = 2131230972;
        public static final int icon_tft_game_ai = 2131230973;
        public static final int icon_tft_hero_selected = 2131230974;
        public static final int icon_tft_more = 2131230975;
        public static final int icon_tft_more_info = 2131230976;
        public static final int icon_tft_rune_recommend_first = 2131230977;
        public static final int icon_tft_rune_recommend_second = 2131230978;
        public static final int icon_tft_rune_recommend_third = 2131230979;
        public static final int icon_tft_seekbar_thumb = 2131230980;
        public static final int icon_tft_switch = 2131230981;
        public static final int icon_tft_switch_off = 2131230982;
        public static final int icon_tft_switch_on = 2131230983;
        public static final int icon_tft_switch_thumb = 2131230984;
        public static final int icon_tft_switch_track_off = 2131230985;
        public static final int icon_tft_switch_track_on = 2131230986;
        public static final int icon_tft_tips_bg_line = 2131230987;
        public static final int icon_tft_tips_close = 2131230988;
        public static final int layer_seekbar_track = 2131230998;
        public static final int selector_bg_button = 2131231759;
        public static final int selector_bg_button_pad = 2131231760;
        public static final int selector_switch_track = 2131231761;
        public static final int shape_corners_10_d9d9d9 = 2131231762;
        public static final int shape_corners_12_1f000000_stroke_0fffffff_1 = 2131231763;
        public static final int shape_corners_20_1e1f32 = 2131231764;
        public static final int shape_corners_24_3d000000_stroke_14ffffff_1 = 2131231765;
        public static final int shape_corners_24_stroke_d7c69f_05 = 2131231766;
        public static final int shape_corners_4_1cffffff = 2131231767;
        public static final int shape_corners_8_1e1f32 = 2131231768;
        public static final int shape_corners_8_1e1f32_stroke_14ffffff_1 = 2131231769;
    }

    public static final class id {
        private id() {
        }

        public static final int equipment_arrow = 2131361994;
        public static final int equipment_container = 2131361995;
        public static final int equipment_title = 2131361996;
        public static final int ev_detail = 2131361997;
        public static final int fl_content = 2131362003;
        public static final int fl_filter_list = 2131362004;
        public static final int fl_model_list = 2131362005;
        public static final int heroes_container = 2131362027;
        public static final int iv_back = 2131362057;
        public static final int iv_close = 2131362058;
        public static final int iv_enter = 2131362059;
        public static final int iv_lineup_hero_carry_icon = 2131362061;
        public static final int iv_lineup_hero_equip_container = 2131362062;
        public static final int iv_lineup_hero_icon = 2131362063;
        public static final int iv_lineup_hero_select_icon = 2131362064;
        public static final int iv_lineup_hero_selected = 2131362065;
        public static final int iv_lineup_hero_tank_icon = 2131362066;
        public static final int iv_showhand = 2131362067;
        public static final int iv_tft_auto_level_button = 2131362068;
        public static final int iv_tft_auto_level_control = 2131362069;
        public static final int iv_tft_auto_pick_control = 2131362070;
        public static final int iv_tft_forges_prompt_control = 2131362071;
        public static final int iv_tft_guidance_control = 2131362072;
        public static final int iv_tft_rune_recommend_best_icon = 2131362073;
        public static final int iv_tft_rune_recommend_control = 2131362074;
        public static final int ll_auto_level_control = 2131362090;
        public static final int ll_auto_pick_control = 2131362091;
        public static final int ll_error = 2131362092;
        public static final int ll_forges_prompt_control = 2131362093;
        public static final int ll_guidance_control = 2131362094;
        public static final int ll_lineup_hero_star_container = 2131362095;
        public static final int ll_rune_recommend_best_rec_container = 2131362097;
        public static final int ll_rune_recommend_control = 2131362098;
        public static final int ll_rune_recommend_first_container = 2131362099;
        public static final int ll_rune_recommend_lineup_rec_container = 2131362100;
        public static final int ll_rune_recommend_second_container = 2131362101;
        public static final int ll_rune_recommend_third_container = 2131362102;
        public static final int ll_select_filter = 2131362103;
        public static final int ll_select_model = 2131362104;
        public static final int ll_tft_forges_prompt_list_container = 2131362105;
        public static final int ll_tft_line_auto_level_limit = 2131362106;
        public static final int ll_tft_line_auto_level_limit_info = 2131362107;
        public static final int ll_tft_rune_more_info = 2131362108;
        public static final int ll_tft_tips_switch_lineup = 2131362109;
        public static final int rv_tft_lineup_pre_select_hero_container = 2131362202;
        public static final int rv_tft_total_filter = 2131362203;
        public static final int sb_auto_level_limit_money = 2131362205;
        public static final int sb_money = 2131362206;
        public static final int sv_tft_lineup_pre_select_container = 2131362275;
        public static final int tft_filter_list = 2131362300;
        public static final int tft_model_list = 2131362301;
        public static final int tft_wv = 2131362302;
        public static final int tltlv_select = 2131362310;
        public static final int tv_item_filter_list = 2131362333;
        public static final int tv_money = 2131362336;
        public static final int tv_name = 2131362337;
        public static final int tv_retry = 2131362338;
        public static final int tv_select_filter = 2131362339;
        public static final int tv_select_model = 2131362340;
        public static final int tv_showhand = 2131362341;
        public static final int tv_state = 2131362342;
        public static final int tv_tft_guidance_tips_text = 2131362343;
        public static final int tv_tft_lineup_title = 2131362344;
        public static final int tv_tft_rune_recommend_best_desc = 2131362345;
        public static final int tv_tft_rune_recommend_best_name = 2131362346;
        public static final int tv_tft_rune_recommend_first_desc = 2131362347;
        public static final int tv_tft_rune_recommend_first_name = 2131362348;
        public static final int tv_tft_rune_recommend_second_desc = 2131362349;
        public static final int tv_tft_rune_recommend_second_name = 2131362350;
        public static final int tv_tft_rune_recommend_third_desc = 2131362351;
        public static final int tv_tft_rune_recommend_third_name = 2131362352;
        public static final int tv_tft_tips_switch_lineup = 2131362353;
        public static final int tv_tft_total_filter_jobs_title = 2131362354;
        public static final int tv_tft_total_filter_races_title = 2131362355;
        public static final int tv_title = 2131362358;

        public static final int v_card_1 = 2131362364;
        public static final int v_card_2 = 2131362365;
        public static final int v_card_3 = 2131362366;
        public static final int v_card_4 = 2131362367;
        public static final int v_card_5 = 2131362368;
        public static final int v_line = 2131362369;
        public static final int v_tft_total_filter_jobs_selected = 2131362370;
        public static final int v_tft_total_filter_races_selected = 2131362371;
        public static final int wv = 2131362387;
    }

    public static final class layout {
        private layout() {
        }

        public static final int item_equipment_recommend = 2131558431;
        public static final int item_equipment_recommend_pad = 2131558432;
        public static final int item_lineup_hero = 2131558433;
        public static final int item_lineup_hero_pad = 2131558434;
        public static final int item_lineup_hero_select = 2131558435;
        public static final int tft_auto_level_tip_view = 2131558539;
        public static final int view_item_filter_list = 2131558544;
        public static final int view_item_filter_list_pad = 2131558545;
        public static final int view_item_model_list = 2131558546;
        public static final int view_tft_auto_pick = 2131558549;
        public static final int view_tft_auto_pick_pad = 2131558550;
        public static final int view_tft_forges_prompt = 2131558551;
        public static final int view_tft_forges_prompt_pad = 2131558552;
        public static final int view_tft_guidance_tips = 2131558553;
        public static final int view_tft_guidance_tips_pad = 2131558554;
        public static final int view_tft_lineup_pre_select_tips = 2131558555;
        public static final int view_tft_lineup_pre_select_tips_pad = 2131558556;
        public static final int view_tft_pick_prompt_2400_1080 = 2131558557;
        public static final int view_tft_pick_prompt_2772_1280 = 2131558558;
        public static final int view_tft_rune_recommend = 2131558559;
        public static final int view_tft_rune_recommend_pad = 2131558560;
        public static final int view_tft_total = 2131558561;
        public static final int view_tft_total_common_web = 2131558562;
        public static final int view_tft_total_common_web_pad = 2131558563;
        public static final int view_tft_total_expand = 2131558564;
        public static final int view_tft_total_filter = 2131558565;
        public static final int view_tft_total_filter_pad = 2131558566;
        public static final int view_tft_total_ready = 2131558567;
        public static final int view_tft_total_ready_pad = 2131558568;
        public static final int view_tft_webview = 2131558569;
    }

    public static final class string {
        private string() {
        }

        public static final int tft_auto_level_data_error = 2131820872;
        public static final int tft_auto_level_no_enough = 2131820873;
        public static final int tft_auto_pick = 2131820874;
        public static final int tft_auto_pick_cancel_select_warn = 2131820875;
        public static final int tft_auto_pick_limit_money = 2131820876;
        public static final int tft_auto_pick_showhand = 2131820877;
        public static final int tft_auto_pick_state_run = 2131820878;
        public static final int tft_auto_pick_state_stop = 2131820879;
        public static final int tft_model_recommend = 2131820880;
        public static final int tft_web_error_retry = 2131820881;
        public static final int tft_web_error_tip = 2131820882;
    }

    public static final class style {
        private style() {
        }

        public static final int Tft_scene_tip_anim = 2131886461;
        public static final int Tft_total_float_anim = 2131886462;
        public static final int style_tft_button_text = 2131886837;
        public static final int style_tft_button_text_pad = 2131886838;
        public static final int style_tft_forges_prompt_reason = 2131886839;
        public static final int style_tft_forges_prompt_reason_pad = 2131886840;
        public static final int style_tft_forges_prompt_title = 2131886841;
        public static final int style_tft_forges_prompt_title_pad = 2131886842;
        public static final int style_tft_guidance_tips_text = 2131886843;
        public static final int style_tft_guidance_tips_text_pad = 2131886844;
        public static final int style_tft_rune_recommend_desc = 2131886845;
        public static final int style_tft_rune_recommend_desc_pad = 2131886846;
        public static final int style_tft_rune_recommend_name = 2131886847;
        public static final int style_tft_rune_recommend_name_pad = 2131886848;
        public static final int style_tft_rune_recommend_title = 2131886849;
        public static final int style_tft_rune_recommend_title_pad = 2131886850;
        public static final int style_tft_tv_auto_pick_coin_number = 2131886851;
        public static final int style_tft_tv_auto_pick_coin_number_pad = 2131886852;
        public static final int style_tft_tv_auto_pick_desc = 2131886853;
        public static final int style_tft_tv_auto_pick_desc_pad = 2131886854;
        public static final int style_tft_tv_auto_pick_title = 2131886855;
        public static final int style_tft_tv_auto_pick_title_pad = 2131886856;
        public static final int style_tft_tv_tips_button = 2131886857;
        public static final int style_tft_tv_tips_down_select_item = 2131886858;
        public static final int style_tft_tv_tips_lineup_auto_level_limit_coin_number = 2131886859;
        public static final int style_tft_tv_tips_lineup_auto_level_limit_coin_number_pad = 2131886860;
        public static final int style_tft_tv_tips_lineup_auto_level_limit_info = 2131886861;
        public static final int style_tft_tv_tips_lineup_auto_level_limit_info_pad = 2131886862;
        public static final int style_tft_tv_tips_lineup_auto_level_limit_title = 2131886863;
        public static final int style_tft_tv_tips_lineup_auto_level_limit_title_pad = 2131886864;
        public static final int style_tft_tv_tips_lineup_function_auto_d = 2131886865;
        public static final int style_tft_tv_tips_lineup_function_coin = 2131886866;
        public static final int style_tft_tv_tips_lineup_function_coin_value = 2131886867;
        public static final int style_tft_tv_tips_lineup_function_switch_title = 2131886868;
        public static final int style_tft_tv_tips_lineup_function_title = 2131886869;
        public static final int style_tft_tv_tips_lineup_function_title_pad = 2131886870;
        public static final int style_tft_tv_tips_lineup_title = 2131886871;
        public static final int style_tft_tv_tips_lineup_title_pad = 2131886872;
        public static final int style_tft_tv_tips_main = 2131886873;
        public static final int style_tft_tv_tips_switch_lineup = 2131886874;
        public static final int style_tft_tv_tips_switch_lineup_pad = 2131886875;
        public static final int style_tft_tv_tips_title = 2131886876;
        public static final int style_tft_tv_tips_title_pad = 2131886877;
        public static final int style_tft_tv_total_filter_name = 2131886878;
        public static final int style_tft_tv_total_filter_name_pad = 2131886879;
        public static final int style_tft_tv_total_filter_name_selected = 2131886880;
        public static final int style_tft_tv_total_filter_name_selected_pad = 2131886881;
        public static final int style_tft_tv_total_filter_name_selected_title = 2131886882;
        public static final int style_tft_tv_total_filter_name_selected_title_pad = 2131886883;
        public static final int style_tft_tv_total_filter_name_title = 2131886884;
        public static final int style_tft_tv_total_filter_name_title_pad = 2131886885;
        public static final int tft_rune_recommend_view_anim = 2131886892;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int TftTotalFilterView_filterViewMaxHeight = 0;
        public static final int TftTotalModelListView_maxHeight = 0;
        public static final int[] TftTotalFilterView = { 2130969023 };
        public static final int[] TftTotalModelListView = { 2130969215 };
    }
}
