/*
 * Holds fixed integer resource ids, grouped into view ids, layouts and strings, which code uses
 * instead of the generated R class. WebViewWrapper inflates web_loading and web_load_error and
 * finds loading_img through these values. Each value must equal the id the packaged resources
 * actually carry; otherwise inflation or findViewById fails or resolves a different resource.
 */
package com.baidu.universe.webview;

public final class WebViewResources {
    /**
     * View ids for findViewById. loading_img must name an ImageView in web_loading whose drawable
     * is an AnimationDrawable, because WebViewWrapper casts it.
     */
    public static final class IdResources {
        public static final int action0 = 2131296268;
        public static final int action_container = 2131296276;
        public static final int action_divider = 2131296278;
        public static final int action_image = 2131296279;
        public static final int action_text = 2131296285;
        public static final int actions = 2131296286;
        public static final int async = 2131296293;
        public static final int barrier = 2131296295;
        public static final int blocking = 2131296301;
        public static final int bottom = 2131296302;
        public static final int cancel_action = 2131296329;
        public static final int chains = 2131296339;
        public static final int chronometer = 2131296343;
        public static final int dimensions = 2131296377;
        public static final int direct = 2131296378;
        public static final int end = 2131296383;
        public static final int end_padder = 2131296384;
        public static final int error_btn = 2131296389;
        public static final int forever = 2131296400;
        public static final int gone = 2131296403;
        public static final int icon = 2131296447;
        public static final int icon_group = 2131296448;
        public static final int info = 2131296460;
        public static final int invisible = 2131296463;
        public static final int italic = 2131296464;
        public static final int last_layout = 2131296471;
        public static final int left = 2131296475;
        public static final int libui_buttonPanel = 2131296476;
        public static final int libui_cancel = 2131296477;
        public static final int libui_contentPanel = 2131296478;
        public static final int libui_custom = 2131296479;
        public static final int libui_customPanel = 2131296480;
        public static final int libui_message = 2131296481;
        public static final int libui_mid = 2131296482;
        public static final int libui_ok = 2131296483;
        public static final int libui_parentPanel = 2131296484;
        public static final int libui_title = 2131296485;
        public static final int libui_topPanel = 2131296488;
        public static final int line1 = 2131296489;
        public static final int line3 = 2131296490;
        public static final int loading_img = 2131296502;
        public static final int loading_txt = 2131296503;
        public static final int media_actions = 2131296505;
        public static final int mid_layout = 2131296507;
        public static final int mid_line_h = 2131296508;
        public static final int mid_line_v = 2131296509;
        public static final int none = 2131296522;
        public static final int normal = 2131296523;
        public static final int notification_background = 2131296524;
        public static final int notification_main_column = 2131296526;
        public static final int notification_main_column_container = 2131296527;
        public static final int packed = 2131296531;
        public static final int parent = 2131296533;
        public static final int percent = 2131296536;
        public static final int right = 2131296551;
        public static final int right_icon = 2131296553;
        public static final int right_side = 2131296554;
        public static final int spread = 2131296663;
        public static final int spread_inside = 2131296664;
        public static final int standard = 2131296668;
        public static final int start = 2131296669;
        public static final int status_bar_latest_event_content = 2131296672;
        public static final int tag_transition_group = 2131296684;
        public static final int text = 2131296685;
        public static final int text2 = 2131296686;
        public static final int time = 2131296692;
        public static final int title = 2131296699;
        public static final int top = 2131296709;
        public static final int wrap = 2131296740;
    }

    /**
     * Layout ids passed to LayoutInflater.inflate.
     */
    public static final class LayoutResources {
        public static final int libui_custom_dialog = 2131427429;
        public static final int notification_action = 2131427431;
        public static final int notification_action_tombstone = 2131427432;
        public static final int notification_media_action = 2131427434;
        public static final int notification_media_cancel_action = 2131427435;
        public static final int notification_template_big_media = 2131427436;
        public static final int notification_template_big_media_custom = 2131427437;
        public static final int notification_template_big_media_narrow = 2131427438;
        public static final int notification_template_big_media_narrow_custom = 2131427439;
        public static final int notification_template_custom_big = 2131427440;
        public static final int notification_template_icon_group = 2131427441;
        public static final int notification_template_lines_media = 2131427442;
        public static final int notification_template_media = 2131427443;
        public static final int notification_template_media_custom = 2131427444;
        public static final int notification_template_part_chronometer = 2131427445;
        public static final int notification_template_part_time = 2131427446;
        /**
         * Root of this layout is the error overlay; WebViewWrapper gives it a click listener that
         * reloads the page.
         */
        public static final int web_load_error = 2131427459;
        /**
         * Loading overlay that WebViewWrapper adds over its web view while a page loads.
         */
        public static final int web_loading = 2131427460;
    }

    /**
     * String ids for resource lookups such as getString.
     */
    public static final class StringResources {
        public static final int activity_not_found  = 2131623965;
        public static final int app_name =  2131623966;
        public static final int browserFrameFormResubmitMessage = 2131623973;
        public static final int ssl_certificate_error = 2131624163;
        public static final int ssl_certificate_expired = 2131624164;
        public static final int ssl_certificate_failed = 2131624165;
        public static final int ssl_certificate_hostname_mismatch = 2131624166;
        public static final int ssl_certificate_not_trusted = 2131624167;
        public static final int ssl_certificate_not_yet_valid = 2131624168;
        public static final int status_bar_notification_info_overflow = 2131624169;
    }
}
