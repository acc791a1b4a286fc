package com.radiusnetworks.flybuy.sdk.presence;

/**
 * Resource ids used by the presence service's notification.
 */
@SuppressWarnings({"ConstantName", "unused", "MissingDefaultResource"})
public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_stat_presence_service = 0x7f050088;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_action_stop_flybuy_presence_service = 0x7f0700c0;
        public static int ic_stat_presence_service = 0x7f0700df;

        private drawable() {
        }
    }

    public static final class string {
        public static int notif_flybuy_presence_service_action_stop = 0x7f110129;
        public static int notif_flybuy_presence_service_channel_name = 0x7f11012a;
        public static int notif_flybuy_presence_service_content = 0x7f11012b;
        public static int notif_flybuy_presence_service_title = 0x7f11012c;

        private string() {
        }
    }
}
