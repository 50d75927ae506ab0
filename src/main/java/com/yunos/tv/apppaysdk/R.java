package com.yunos.tv.apppaysdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int global_background = 0x7f050097;
        public static final int global_black = 0x7f050098;
        public static final int qr_pay_cyan = 0x7f0500f2;
        public static final int qr_pay_grey = 0x7f0500f3;
        public static final int qr_pay_yellow = 0x7f0500f4;

        private color() {

        }
    }

    public static final class dimen {
        public static final int pay_result_image_height = 0x7f060a18;
        public static final int pay_result_image_width = 0x7f060a19;
        public static final int qr_image_background_height = 0x7f060a1c;
        public static final int qr_image_background_margin_top = 0x7f060a1d;
        public static final int qr_image_background_width = 0x7f060a1e;
        public static final int qr_image_height = 0x7f060a1f;
        public static final int qr_image_margin_top = 0x7f060a20;
        public static final int qr_image_width = 0x7f060a21;
        public static final int qr_pay_hint_text_size = 0x7f060a22;
        public static final int qr_pay_order_hint_margin_top = 0x7f060a23;
        public static final int qr_pay_order_no_margin_top = 0x7f060a24;
        public static final int qr_pay_order_no_text_size = 0x7f060a25;
        public static final int qr_pay_price_margin_top = 0x7f060a26;
        public static final int qr_pay_price_text_size = 0x7f060a27;

        private dimen() {

        }
    }

    public static final class drawable {
        public static final int qr_pay_circual_background = 0x7f0701b0;

        private drawable() {

        }
    }

    public static final class id {

        public static final int qr_pay_image = 0x7f0801d7;
        public static final int qr_pay_order_no = 0x7f0801d8;
        public static final int qr_pay_price = 0x7f0801d9;
        public static final int qr_pay_result = 0x7f0801da;
        public static final int tv_qr_pay_hint = 0x7f080286;

        private id() {

        }
    }

    public static final class layout {
        public static final int activity_pay_result = 0x7f0b0033;
        public static final int activity_qr_pay = 0x7f0b003b;

        private layout() {

        }
    }

    public static final class mipmap {
        public static final int pay_result_fail = 0x7f0c0001;
        public static final int pay_result_ok = 0x7f0c0002;
        public static final int qr_pay_background = 0x7f0c0003;

        private mipmap() {

        }
    }

    public static final class string {
        public static final int app_name = 0x7f0e0038;
        public static final int qr_pay_hint = 0x7f0e00b9;
        public static final int qr_pay_hint_success = 0x7f0e00ba;

        private string() {

        }
    }

    public static final class style {
        public static final int ASBaseTheme = 0x7f0f0000;
        public static final int Theme_Global_background = 0x7f0f016e;

        private style() {

        }
    }

}
