package com.prirotix.rfid;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

        public static int dang = 0x7f100001;
        public static int ding = 0x7f100002;
    }

    public static final class string {
        private string() {}

        public static int enter = 0x7f110072;
        public static int no_support = 0x7f110105;
        public static int out = 0x7f11010d;
    }
}
