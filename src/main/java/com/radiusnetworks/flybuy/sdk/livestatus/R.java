package com.radiusnetworks.flybuy.sdk.livestatus;

public final class R {
    private R() {}

    public static final class color {
        public static int flybuy_live_status_line_active = 2131034237;
        public static int flybuy_live_status_line_inactive = 2131034238;
        public static int flybuy_live_status_text_color = 2131034239;

        private color() {}
    }

    public static final class dimen {
        public static int live_status_icon_default_corner_radius = 2131099825;

        private dimen() {}
    }

    public static final class drawable {

        public static int ic_flybuy_live_status_placed = 2131165389;
        public static int ic_flybuy_live_status_preparing = 2131165390;
        public static int ic_flybuy_live_status_ready = 2131165391;
        public static int level_list_flybuy_live_status_circle = 2131165409;
        public static int level_list_flybuy_live_status_placed = 2131165410;
        public static int level_list_flybuy_live_status_preparing = 2131165411;
        public static int level_list_flybuy_live_status_ready = 2131165412;
        public static int shape_flybuy_live_status_circle_active = 2131165505;
        public static int shape_flybuy_live_status_circle_complete = 2131165506;
        public static int shape_flybuy_live_status_circle_inactive = 2131165507;
        public static int shape_flybuy_live_status_line = 2131165508;

        private drawable() {}
    }

    public static final class id {

        public static int imageViewCirclePlaced = 2131231105;
        public static int imageViewCirclePreparing = 2131231106;
        public static int imageViewCircleReady = 2131231107;
        public static int imageViewIconPlaced = 2131231108;
        public static int imageViewIconPreparing = 2131231109;
        public static int imageViewIconReady = 2131231110;
        public static int imageViewLinePlacedToPreparing = 2131231111;
        public static int imageViewLinePreparingToReady = 2131231112;
        public static int labelEstimatedReadyTime = 2131231134;
        public static int labelOrderId = 2131231135;
        public static int labelOrderStatus = 2131231136;
        public static int textDisplayName = 2131231451;
        public static int textEstimatedReadyTime = 2131231453;
        public static int textOrderId = 2131231454;
        public static int textOrderStatus = 2131231455;

        private id() {}
    }

    public static final class layout {

        public static int notification_flybuy_live_status = 2131427449;

        public static int notification_flybuy_live_status_expanded = 2131427450;

        private layout() {}
    }

    public static final class string {
        public static int flybuy_live_status_label_estimated_ready_time = 2131820703;

        public static int flybuy_live_status_label_order_id = 2131820704;

        public static int flybuy_live_status_label_order_status = 2131820705;

        private string() {}
    }

    public static final class style {

        public static int flybuyLiveStatusIconImageView = 2131887346;
        public static int flybuyLiveStatusLabel = 2131887347;

        private style() {}
    }
}
