package com.dranorex.boomjunkie;

public final class R {
    private R() {
    }

    public static final class color {
        public static int btn_blue_dark = 2131099721;
        public static int btn_blue_light = 2131099722;
        public static int btn_green_dark = 2131099723;
        public static int btn_green_light = 2131099724;
        public static int btn_grey_dark = 2131099725;
        public static int btn_grey_dark_disabled = 2131099726;
        public static int btn_grey_light = 2131099727;
        public static int btn_grey_light_disabled = 2131099728;
        public static int btn_overlay_blue = 2131099729;
        public static int btn_stroke = 2131099730;
        public static int btn_stroke_disabled = 2131099731;
        public static int btn_stroke_disabled_focused = 2131099732;
        public static int btn_stroke_focused = 2131099733;
        public static int colorGreen1 = 2131099753;
        public static int colorWhite = 2131099769;
        public static int dialogBackgroundColor = 2131099832;
        public static int toggle_btn_blue_orange_off_dark = 2131100081;
        public static int toggle_btn_blue_orange_off_light = 2131100082;
        public static int toggle_btn_blue_orange_on_dark = 2131100083;
        public static int toggle_btn_blue_orange_on_light = 2131100084;
        public static int toggle_btn_green_purple_off_dark = 2131100085;
        public static int toggle_btn_green_purple_off_light = 2131100086;
        public static int toggle_btn_green_purple_on_dark = 2131100087;
        public static int toggle_btn_green_purple_on_light = 2131100088;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165266;
        public static int btn_paddingBottom = 2131165291;
        public static int btn_paddingLeft = 2131165292;
        public static int btn_paddingRight = 2131165293;
        public static int btn_paddingTop = 2131165294;
        public static int btn_radius = 2131165295;
        public static int btn_strokeWidth = 2131165296;
        public static int btn_top_bar_height = 2131165297;
        public static int btn_top_bar_width = 2131165298;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int back = 2131230897;
        public static int btn_blue = 2131230906;
        public static int btn_blue_enabled = 2131230907;
        public static int btn_blue_focused = 2131230908;
        public static int btn_blue_pressed = 2131230909;
        public static int btn_disabled = 2131230914;
        public static int btn_disabled_focused = 2131230915;
        public static int btn_down = 2131230916;
        public static int btn_green = 2131230917;
        public static int btn_green_enabled = 2131230918;
        public static int btn_green_focused = 2131230919;
        public static int btn_green_pressed = 2131230920;
        public static int btn_grey = 2131230921;
        public static int btn_grey_enabled = 2131230922;
        public static int btn_grey_focused = 2131230923;
        public static int btn_grey_pressed = 2131230924;
        public static int btn_help = 2131230925;
        public static int btn_new_file = 2131230926;
        public static int btn_open_file = 2131230927;
        public static int btn_pause = 2131230928;
        public static int btn_play = 2131230929;
        public static int btn_record = 2131230934;
        public static int btn_record_active_1 = 2131230935;
        public static int btn_record_active_2 = 2131230936;
        public static int btn_record_disabled = 2131230937;
        public static int btn_save = 2131230938;
        public static int btn_stop = 2131230939;
        public static int btn_up = 2131230940;
        public static int circle = 2131230968;
        public static int circle1 = 2131230969;
        public static int clear_button = 2131230975;
        public static int clearbtn_down = 2131230976;
        public static int clearbtn_up = 2131230977;
        public static int down = 2131231041;
        public static int down1 = 2131231042;
        public static int down2 = 2131231043;
        public static int down3 = 2131231044;
        public static int down4 = 2131231045;
        public static int down5 = 2131231046;
        public static int down6 = 2131231047;
        public static int green_button = 2131231150;
        public static int home_background = 2131231152;
        public static int ic_down = 2131231166;
        public static int ic_info = 2131231170;
        public static int ic_left = 2131231173;
        public static int ic_right = 2131231192;
        public static int ic_up = 2131231193;
        public static int maker_icon = 2131231217;
        public static int plusbtn_down = 2131231582;
        public static int plusbtn_up = 2131231583;
        public static int red_scrubber_control = 2131231609;
        public static int red_scrubber_control_disabled_holo = 2131231610;
        public static int red_scrubber_control_focused_holo = 2131231611;
        public static int red_scrubber_control_normal_holo = 2131231612;
        public static int red_scrubber_control_pressed_holo = 2131231613;
        public static int red_scrubber_primary_holo = 2131231614;
        public static int red_scrubber_progress = 2131231615;
        public static int red_scrubber_secondary_holo = 2131231616;
        public static int red_scrubber_track_holo_light = 2131231617;
        public static int soundwave = 2131231653;
        public static int t0 = 2131231694;
        public static int t1 = 2131231695;
        public static int t2 = 2131231696;
        public static int t3 = 2131231697;
        public static int t4 = 2131231698;
        public static int tab_indicator_default = 2131231699;
        public static int tab_indicator_selected = 2131231700;
        public static int tab_selector = 2131231701;
        public static int timebtn_down = 2131231706;
        public static int timebtn_up = 2131231707;
        public static int toggle_btn_blue = 2131231708;
        public static int toggle_btn_blue2 = 2131231709;
        public static int toggle_btn_blue_orange = 2131231710;
        public static int toggle_btn_blue_orange_off = 2131231711;
        public static int toggle_btn_blue_orange_off_pressed = 2131231712;
        public static int toggle_btn_blue_orange_on = 2131231713;
        public static int toggle_btn_blue_orange_on_pressed = 2131231714;
        public static int toggle_btn_green_purple = 2131231715;
        public static int toggle_btn_green_purple_off = 2131231716;
        public static int toggle_btn_green_purple_off_pressed = 2131231717;
        public static int toggle_btn_green_purple_on = 2131231718;
        public static int toggle_btn_green_purple_on_pressed = 2131231719;
        public static int toggle_btn_orange = 2131231720;
        public static int toggle_btn_pink = 2131231721;
        public static int toggle_btn_purple_purple = 2131231722;
        public static int toggle_btn_violet = 2131231723;
        public static int toggle_btn_violet2 = 2131231724;
        public static int toggle_button_yelow = 2131231725;
        public static int up = 2131231733;
        public static int up2 = 2131231734;

        private drawable() {
        }
    }

    public static final class font {
        public static int roboto = 2131296266;
        public static int roboto_bold = 2131296267;
        public static int roboto_light = 2131296268;
        public static int roboto_medium = 2131296269;

        private font() {
        }
    }

    public static final class id {
        public static int adImageWrapper = 2131361892;
        public static int ad_body = 2131361897;
        public static int ad_call_to_action = 2131361898;
        public static int ad_content_wrap = 2131361901;
        public static int ad_headline = 2131361904;
        public static int ad_icon = 2131361905;
        public static int ad_label = 2131361907;
        public static int ad_label_txt = 2131361908;
        public static int back = 2131361976;
        public static int btnAddDrum = 2131362020;
        public static int btnClear = 2131362021;
        public static int btnNewFile = 2131362022;
        public static int btnOpen = 2131362023;
        public static int btnPlay = 2131362024;
        public static int btnRecord = 2131362025;
        public static int btnSave = 2131362026;
        public static int btnStop = 2131362027;
        public static int cancel = 2131362048;
        public static int checkLoop = 2131362065;
        public static int contact = 2131362090;
        public static int contentTextWrapCenter = 2131362094;
        public static int contentTextWrapper = 2131362095;
        public static int down_scroll = 2131362159;
        public static int help = 2131362307;
        public static int icon_image = 2131362320;
        public static int image = 2131362327;
        public static int layoutBottom = 2131362387;
        public static int layoutDrums = 2131362388;
        public static int layoutDummy = 2131362389;
        public static int layoutSequencer = 2131362390;
        public static int layoutSequencerTicks = 2131362391;
        public static int layoutToolbar = 2131362392;
        public static int layout_root = 2131362393;
        public static int left_scroll = 2131362396;
        public static int main_view_wrapper = 2131362426;
        public static int media_view = 2131362622;
        public static int native_unified_ad_wrap = 2131362712;
        public static int next = 2131362760;
        public static int progress = 2131362836;
        public static int right_scroll = 2131362878;
        public static int scrollViewDrums = 2131362928;
        public static int scrollViewTicksHorizontal = 2131362929;
        public static int seekBPM = 2131362949;
        public static int seekLength = 2131362951;
        public static int skip = 2131362964;
        public static int st = 2131363011;
        public static int tabDots = 2131363031;
        public static int tableLayout = 2131363036;
        public static int tableRowToolbar = 2131363037;
        public static int tap_to_continue_label = 2131363051;
        public static int textBPM = 2131363059;
        public static int textLength = 2131363061;
        public static int textView = 2131363065;
        public static int textView2 = 2131363070;
        public static int textView3 = 2131363073;
        public static int textView4 = 2131363074;
        public static int textView5 = 2131363075;
        public static int textView6 = 2131363076;
        public static int title = 2131363106;
        public static int title2 = 2131363107;
        public static int tutorial = 2131363154;
        public static int txtPlay = 2131363157;
        public static int txtStop = 2131363158;
        public static int up_scroll = 2131363164;
        public static int view_pager = 2131363192;
        public static int welcome = 2131363216;

        private id() {
        }
    }

    public static final class integer {
        public static int btn_gradientAngle = 2131427332;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_boom_junkie = 2131558429;
        public static int checkbox = 2131558456;
        public static int item_tutorial = 2131558548;
        public static int native_fullscreen_interstitial = 2131558669;
        public static int set_as_dialog = 2131558701;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int a10_08 = 2131886080;
        public static int a10_09 = 2131886081;
        public static int a10_10 = 2131886082;
        public static int a10_11 = 2131886083;
        public static int a10_12 = 2131886084;
        public static int a10_13 = 2131886085;
        public static int a10_14 = 2131886086;
        public static int a10_15 = 2131886087;
        public static int a10_16 = 2131886088;
        public static int b08_08 = 2131886091;
        public static int b08_09 = 2131886092;
        public static int b08_10 = 2131886093;
        public static int b08_11 = 2131886094;
        public static int b08_12 = 2131886095;
        public static int b08_13 = 2131886096;
        public static int b08_14 = 2131886097;
        public static int b08_15 = 2131886098;
        public static int b08_16 = 2131886099;
        public static int c07_08 = 2131886100;
        public static int c07_09 = 2131886101;
        public static int c07_10 = 2131886102;
        public static int c07_11 = 2131886103;
        public static int c07_12 = 2131886104;
        public static int c07_13 = 2131886105;
        public static int c07_14 = 2131886106;
        public static int c07_15 = 2131886107;
        public static int c07_16 = 2131886108;
        public static int d06_08 = 2131886111;
        public static int d06_09 = 2131886112;
        public static int d06_10 = 2131886113;
        public static int d06_11 = 2131886114;
        public static int d06_12 = 2131886115;
        public static int d06_13 = 2131886116;
        public static int d06_14 = 2131886117;
        public static int d06_15 = 2131886118;
        public static int d06_16 = 2131886119;
        public static int e05_08 = 2131886120;
        public static int e05_09 = 2131886121;
        public static int e05_10 = 2131886122;
        public static int e05_11 = 2131886123;
        public static int e05_12 = 2131886124;
        public static int e05_13 = 2131886125;
        public static int e05_14 = 2131886126;
        public static int e05_15 = 2131886127;
        public static int e05_16 = 2131886128;
        public static int sairpluck0 = 2131886136;
        public static int sairpluck1 = 2131886137;
        public static int sairpluck2 = 2131886138;
        public static int sairpluck3 = 2131886139;
        public static int sairpluck4 = 2131886140;
        public static int sairpluck5 = 2131886141;
        public static int sairpluck6 = 2131886142;
        public static int sairpluck7 = 2131886143;
        public static int sairpluck8 = 2131886144;

        private raw() {
        }
    }

    public static final class string {
        public static int ad_app_install_ad_label_txt_text = 2131951649;
        public static int ad_content_ad_label_txt_text = 2131951650;
        public static int alarm_added_in_list = 2131951662;
        public static int alarm_has_been_set = 2131951663;
        public static int alarm_m = 2131951664;
        public static int app_bar_tvHeader_text = 2131951678;
        public static int app_name = 2131951679;
        public static int are_you_sure = 2131951695;
        public static int back = 2131951701;
        public static int beats_m = 2131951705;
        public static int bpm_m = 2131951708;
        public static int clear_m = 2131951738;
        public static int contact_ringtone_has_been_set = 2131951765;
        public static int contact_ringtone_m = 2131951766;
        public static int continue_label = 2131951774;
        public static int got_it = 2131951935;
        public static int help_m = 2131951940;
        public static int house_ads_native_ads_text_text = 2131951944;
        public static int length_m = 2131951953;
        public static int load_m = 2131951956;
        public static int loop_m = 2131951964;
        public static int native_fullscreen_interstitial_ad_body_text = 2131952131;
        public static int native_fullscreen_interstitial_ad_call_to_action_text = 2131952132;
        public static int native_fullscreen_interstitial_ad_headline_text = 2131952133;
        public static int native_fullscreen_interstitial_ad_label_txt_text = 2131952134;
        public static int new_m = 2131952144;
        public static int next = 2131952149;
        public static int no = 2131952150;
        public static int not_set = 2131952168;
        public static int notification_has_been_set = 2131952169;
        public static int notification_m = 2131952170;
        public static int play = 2131952201;
        public static int record_m = 2131952263;
        public static int ringtone_has_been_set = 2131952273;
        public static int ringtone_m = 2131952274;
        public static int save = 2131952288;
        public static int set_success = 2131952311;
        public static int skip = 2131952317;
        public static int tut1 = 2131952354;
        public static int tut2 = 2131952355;
        public static int tut3 = 2131952356;
        public static int tut4 = 2131952357;
        public static int tut5 = 2131952358;
        public static int tut6 = 2131952359;
        public static int tut7 = 2131952360;
        public static int tut8 = 2131952361;
        public static int wallpaper_has_been_set = 2131952378;
        public static int wallpaper_m = 2131952379;
        public static int yes = 2131952392;

        private string() {
        }
    }
}
