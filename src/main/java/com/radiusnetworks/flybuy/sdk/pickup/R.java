package com.radiusnetworks.flybuy.sdk.pickup;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_stat_location_service = 2131034247;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_stat_location_service = 2131165406;

        private drawable() {
        }
    }

    public static final class string {
        public static int notif_flybuy_order_in_progress_channel_name = 2131820838;
        public static int notif_flybuy_order_in_progress_content = 2131820839;
        public static int notif_flybuy_order_in_progress_title = 2131820840;

        private string() {
        }
    }
}
