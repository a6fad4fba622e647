package com.xy51.box.container;

public final class R {
    public static final class drawable {
        public static final int ic_down_banner=0x46010000;
        public static final int xiaoy_bg=0x46010001;
    }
    public static final class layout {
        public static final int activity_main=0x46020000;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x46030000;
    }
    public static final class string {
        public static final int app_box_name=0x46040000;
        public static final int test_toast=0x46040001;
    }
    public static final class style {
        public static final int AppBoxAppTheme=0x46050000;
    }
    public static final class xml {
        public static final int file_paths=0x46060000;
    }
}
