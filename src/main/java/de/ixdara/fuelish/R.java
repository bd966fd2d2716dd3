package de.ixdara.fuelish;

public final class R {

    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;
        public static int splash_background = 0x7f020007;

        private color() {}
    }

    public static final class drawable {
        public static int splash_icon = 0x7f040017;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090003;

        // Navigation
        public static int nav_capture = 0x7f090067;
        public static int nav_overview = 0x7f090069;
        public static int nav_settings = 0x7f09006a;
        public static int nav_log = 0x7f090068;
        public static int nav_back = 0x7f090066;

        // Log
        public static int log_copy = 0x7f090022;
        public static int log_clear = 0x7f090021;
        public static int log_empty = 0x7f090023;

        // Capture
        public static int capture_take_photo = 0x7f090019;
        public static int capture_choose_gallery = 0x7f09000b;
        public static int capture_save = 0x7f090013;
        public static int capture_field_date = 0x7f09000c;
        public static int capture_field_time = 0x7f090010;
        public static int capture_field_total_price = 0x7f090011;
        public static int capture_field_litres = 0x7f09000e;
        public static int capture_field_price_per_litre = 0x7f09000f;
        public static int capture_field_discount = 0x7f09000d;
        public static int capture_stage_extracting = 0x7f090015;
        public static int capture_stage_preprocessing = 0x7f090017;
        public static int capture_stage_ocr = 0x7f090016;
        public static int capture_stage_uploading = 0x7f090018;
        public static int capture_stage_error = 0x7f090014;
        public static int capture_retry = 0x7f090012;

        // Server status
        public static int status_checking = 0x7f09008c;
        public static int status_connected = 0x7f09008d;
        public static int status_disconnected = 0x7f09008e;
        public static int status_not_configured = 0x7f09008f;

        // Settings
        public static int settings_server_url = 0x7f090081;
        public static int settings_api_key = 0x7f090080;
        public static int settings_test_connection = 0x7f090083;
        public static int settings_test_testing = 0x7f090086;
        public static int settings_server_url_example = 0x7f090082;
        public static int settings_test_success = 0x7f090085;
        public static int settings_test_failure = 0x7f090084;

        // Overview
        public static int overview_export_csv = 0x7f090072;
        public static int overview_export_ods = 0x7f090074;
        public static int overview_export_done = 0x7f090073;
        public static int overview_column_date = 0x7f09006d;
        public static int overview_column_total = 0x7f09006f;
        public static int overview_column_litres = 0x7f09006e;
        public static int overview_empty = 0x7f090071;
        public static int overview_delete = 0x7f090070;

        // Receipt detail
        public static int receipt_tab_details = 0x7f09007c;
        public static int receipt_tab_photo = 0x7f09007d;
        public static int receipt_scan_ok = 0x7f09007b;
        public static int receipt_scan_dubious = 0x7f09007a;
        public static int receipt_no_photo = 0x7f090078;
        public static int receipt_photo_missing = 0x7f090079;
        public static int receipt_update = 0x7f09007e;
        public static int receipt_delete = 0x7f090077;

        private string() {}
    }

    public static final class style {
        public static int Theme_Fuelish = 0x7f0a0010;
        public static int Theme_Fuelish_Splash = 0x7f0a0011;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f0c0000;
        public static int network_security_config = 0x7f0c0001;

        private xml() {}
    }

}
