package io.cytanor.resosynth;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7f030002;
        public static int ic_launcher_background = 0x7f030005;
        public static int purple_200 = 0x7f030008;
        public static int purple_500 = 0x7f030009;
        public static int purple_700 = 0x7f03000a;
        public static int teal_200 = 0x7f03000b;
        public static int teal_700 = 0x7f03000c;
        public static int white = 0x7f03000f;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f050006;
        public static int ic_launcher_foreground = 0x7f050007;
        public static int power = 0x7f050016;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
    }

    public static final class raw {
        private raw() {}
        public static int orlsynth = 0x7f0a0001;
        public static int synth = 0x7f0a0003;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0b0001;
        public static int engine_off = 0x7f0b000f;
        public static int engine_on = 0x7f0b0010;
    }

    public static final class style {
        private style() {}
        public static int Theme_ResoSynth = 0x7f0c000a;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0e0000;
        public static int data_extraction_rules = 0x7f0e0001;
    }
}
