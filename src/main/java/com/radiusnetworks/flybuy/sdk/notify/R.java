package com.radiusnetworks.flybuy.sdk.notify;

public final class R {
    private R() {}

    public static final class color {

        public static int ic_stat_flybuy_notify = 2131034246;

        private color() {}
    }

    public static final class drawable {

        public static int ic_stat_flybuy_notify = 2131165405;

        private drawable() {}
    }

    public static final class string {
        public static int error_flybuy_geofence_not_available = 2131820682;
        public static int error_flybuy_geofence_too_many_geofences = 2131820683;
        public static int error_flybuy_geofence_too_many_pending_intents = 2131820684;
        public static int error_flybuy_unknown_geofence_error = 2131820685;
        public static int notif_flybuy_notify_channel_name = 2131820835;
        public static int notif_flybuy_notify_group_body = 2131820836;
        public static int notif_flybuy_notify_group_title = 2131820837;

        private string() {}
    }
}
