package app.granite.learning;

/**
 * Resource IDs referenced by this project.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_foreground = 0x7f020001;
        public static int granite_mascot = 0x7f020000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f030000;
        public static int ic_launcher_round = 0x7f030001;
    }

    public static final class color {
        private color() {
        }

        public static int launcher_background = 0x7f010001;
        public static int window_background = 0x7f010002;
        public static int accent = 0x7f010000;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f040000;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Granite = 0x7f050000;
    }
}
