package com.xiaomi.venus.gameaicommonlib;

public final class R {
    private R() {}
    public static final class drawable {
        public static final int autorun_level_list_drawable = 2131230893;
        public static final int icon_common_autorun_lock_close = 2131230949;
        public static final int icon_common_autorun_lock_open = 2131230950;
        public static final int icon_common_autorun_tip_bg = 2131230952;
        public static final int icon_common_autorun_tip_bg_default = 2131230953;
        public static final int icon_common_autorun_tip_bg_select = 2131230954;
        public static final int icon_common_autorun_gyroscope = 2131230948;
        public static final int icon_common_autorun_screen = 2131230951;
        private drawable() {}
    }

    public static final class id {
        public static final int run_lock_icon = 2131362199;
        public static final int run_lock_tip_icon = 2131362200;
        public static final int run_lock_tip_text = 2131362201;
        private id() {}
    }

    public static final class layout {
        public static final int view_common_autorun_lock = 2131558542;
        public static final int view_common_autorun_lock_tip = 2131558543;
        private layout() {}
    }

    public static final class string {
        public static final int run_lock_off_toast = 2131820833;
        public static final int run_lock_on_toast = 2131820834;
        public static final int run_lock_tip_gyroscope = 2131820835;
        public static final int run_lock_tip_gyroscope_toast = 2131820836;
        public static final int run_lock_tip_screen = 2131820837;
        public static final int run_lock_tip_screen_toast = 2131820838;
        private string() {}
    }
}
