package hu.velritor.mobile;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f020000;
        public static int ic_launcher_bg = 0x7f020001;
        public static int ic_launcher_fg = 0x7f020002;
        public static int ic_launcher_mono = 0x7f020003;
        public static int ic_launcher_round = 0x7f020004;
    }

    public static final class drawable {
        private drawable() {}
        public static int dfmt2_banner = 0x7f010000;
        public static int dfmt2_logo = 0x7f010001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f030000;
    }

    public static final class style {
        private style() {}
        public static int DFMT2FullScreen = 0x7f040000;
    }
}
