package com.xiaomi.venus.gameailib;

/**
 * 资源文件引用类。
 */
public final class R {
    private R() {
    }

    public final static class string {
        private string() {
        }

        public static final int venus_gameai_name = 0x7f110189;
        public static final int venus_gameai_floating_permission_title = 0x7f110188;
        public static final int venus_gameai_floating_permission_confirm = 0x7f110187;
        public static final int venus_gameai_floating_permission_cancel = 0x7f110186;
        public static final int venus_gameai_state_ready = 0x7f11018a;
    }


    public final static class color {
        private color() {
        }

        public static final int white = 0x7f0604ae;
        public static final int white_transparent_10 = 0x7f0604af;
        public static final int black = 0x7f060021;
        public static final int transparent = 0x7f0604ad;
    }
}
