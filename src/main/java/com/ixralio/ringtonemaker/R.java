package com.ixralio.ringtonemaker;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int shake = 0x7f010034;
    }

    public static final class array {
        private array() {
        }

        public static int mdcolor_500 = 0x7f03000b;
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f06003c;
        public static int blue1 = 0x7f06003d;
        public static int blue2 = 0x7f06003e;
        public static int colorAccent = 0x7f06005f;
        public static int colorGreen1 = 0x7f060069;
        public static int colorPrimary = 0x7f060075;
        public static int colorPrimaryDark = 0x7f060076;
        public static int colorWhite = 0x7f060079;
        public static int dark_blue = 0x7f060089;
        public static int green = 0x7f0600d4;
        public static int greyish = 0x7f0600d5;
        public static int grid_line = 0x7f0600d6;
        public static int orangeColor = 0x7f060185;
        public static int playback_indicator = 0x7f060186;
        public static int selection_border = 0x7f06019d;
        public static int timecode = 0x7f0601af;
        public static int timecode_shadow = 0x7f0601b0;
        public static int transparent_bg = 0x7f0601bc;
        public static int transparent_bg_dark = 0x7f0601bd;
        public static int transparent_black = 0x7f0601be;
        public static int type_bkgnd_alarm = 0x7f0601c1;
        public static int type_bkgnd_music = 0x7f0601c2;
        public static int type_bkgnd_notification = 0x7f0601c3;
        public static int type_bkgnd_ringtone = 0x7f0601c4;
        public static int type_bkgnd_unsupported = 0x7f0601c5;
        public static int waveform_selected = 0x7f0601c6;
        public static int waveform_unselected = 0x7f0601c7;
        public static int waveform_unselected_bkgnd_overlay = 0x7f0601c8;
        public static int white = 0x7f0601c9;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int text_size_dayum = 0x7f070282;
        public static int text_size_extra_micro = 0x7f070283;
        public static int text_size_large = 0x7f070284;
        public static int text_size_medium = 0x7f070285;
        public static int text_size_micro = 0x7f070286;
        public static int text_size_small = 0x7f070287;
        public static int text_size_x_large = 0x7f070288;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int alarm = 0x7f080069;
        public static int background_toolbar_translucent = 0x7f0800b2;
        public static int bell_ring = 0x7f0800b3;
        public static int bg_progress_item_1 = 0x7f0800b4;
        public static int button_background = 0x7f0800de;
        public static int circle = 0x7f0800f8;
        public static int content_save = 0x7f08011a;
        public static int default_art = 0x7f08012f;
        public static int dots_vertical = 0x7f080140;
        public static int drawable_dialog_bg = 0x7f080148;
        public static int drawable_icon = 0x7f080149;
        public static int end_dragger = 0x7f08014a;
        public static int end_dragger_selected = 0x7f08014b;
        public static int face = 0x7f08019d;
        public static int fade_button = 0x7f08019e;
        public static int green_button = 0x7f0801ae;
        public static int home_background = 0x7f0801b0;
        public static int ic_backspace = 0x7f0801b5;
        public static int ic_enter = 0x7f0801c1;
        public static int ic_minus = 0x7f0801cd;
        public static int ic_plus = 0x7f0801d7;
        public static int ic_zoom_in = 0x7f0801da;
        public static int ic_zoom_out = 0x7f0801db;
        public static int information_outline = 0x7f0801dd;
        public static int keyboard_button = 0x7f0801df;
        public static int keyboard_button_2 = 0x7f0801e0;
        public static int lock = 0x7f0801ed;
        public static int magnify = 0x7f0801ee;
        public static int microphone = 0x7f080295;
        public static int next_light = 0x7f080317;
        public static int ok_button_orange = 0x7f080328;
        public static int open_list_icon = 0x7f080329;
        public static int pause = 0x7f080336;
        public static int pause_cutter = 0x7f080337;
        public static int play = 0x7f080339;
        public static int play_cutter = 0x7f080344;
        public static int recyclerview_fastscroller_bubble = 0x7f080377;
        public static int recyclerview_fastscroller_handle = 0x7f080378;
        public static int restart = 0x7f080382;
        public static int round_button = 0x7f08038b;
        public static int settings_white = 0x7f08039c;
        public static int skip_backward = 0x7f08039f;
        public static int skip_forward = 0x7f0803a0;
        public static int star = 0x7f0803ac;
        public static int start_dragger = 0x7f0803ad;
        public static int start_dragger_selected = 0x7f0803ae;
        public static int type_ringtone = 0x7f0803f4;
    }

    public static final class font {
        private font() {
        }

        public static int roboto = 0x7f09000a;
        public static int roboto_bold = 0x7f09000b;
        public static int roboto_light = 0x7f09000c;
        public static int roboto_medium = 0x7f09000d;
    }

    public static final class id {
        private id() {
        }

        public static int action_about = 0x7f0a0030;
        public static int adImageWrapper = 0x7f0a0064;
        public static int ad_body = 0x7f0a0069;
        public static int ad_call_to_action = 0x7f0a006a;
        public static int ad_content_wrap = 0x7f0a006d;
        public static int ad_headline = 0x7f0a0070;
        public static int ad_icon = 0x7f0a0071;
        public static int ad_label = 0x7f0a0073;
        public static int ad_label_txt = 0x7f0a0074;
        public static int advanced = 0x7f0a0088;
        public static int album_art_image_view = 0x7f0a008c;
        public static int appBarLayout = 0x7f0a0094;
        public static int app_bar = 0x7f0a0095;
        public static int artist_name = 0x7f0a00aa;
        public static int b0 = 0x7f0a00ad;
        public static int b00 = 0x7f0a00ae;
        public static int b1 = 0x7f0a00af;
        public static int b2 = 0x7f0a00b0;
        public static int b3 = 0x7f0a00b1;
        public static int b4 = 0x7f0a00b2;
        public static int b5 = 0x7f0a00b3;
        public static int b6 = 0x7f0a00b4;
        public static int b7 = 0x7f0a00b5;
        public static int b8 = 0x7f0a00b6;
        public static int b9 = 0x7f0a00b7;
        public static int button = 0x7f0a00f1;
        public static int buttonCancel = 0x7f0a00f9;
        public static int button_allow = 0x7f0a00fb;
        public static int button_choose_contact = 0x7f0a00fc;
        public static int button_do_nothing = 0x7f0a00fd;
        public static int button_make_default = 0x7f0a00fe;
        public static int cancel = 0x7f0a0100;
        public static int contentTextWrapCenter = 0x7f0a012e;
        public static int contentTextWrapper = 0x7f0a012f;
        public static int dot = 0x7f0a016d;
        public static int edit_baner = 0x7f0a0175;
        public static int endmarker = 0x7f0a017c;
        public static int endtext = 0x7f0a017d;
        public static int fast_scroller = 0x7f0a01b7;
        public static int fastscroller_bubble = 0x7f0a01b8;
        public static int fastscroller_handle = 0x7f0a01b9;
        public static int ffwd = 0x7f0a01c1;
        public static int filename = 0x7f0a01c2;
        public static int finish = 0x7f0a01c7;
        public static int five = 0x7f0a01cd;
        public static int fore = 0x7f0a01d4;
        public static int gridViewItemLayout = 0x7f0a01f4;
        public static int imageView = 0x7f0a0218;
        public static int imageView10 = 0x7f0a021a;
        public static int imageView11 = 0x7f0a021b;
        public static int imageView12 = 0x7f0a021c;
        public static int imageView2 = 0x7f0a021d;
        public static int imageView3 = 0x7f0a0220;
        public static int imageView4 = 0x7f0a0222;
        public static int imageView5 = 0x7f0a0223;
        public static int imageView6 = 0x7f0a0224;
        public static int imageView7 = 0x7f0a0225;
        public static int imageView8 = 0x7f0a0226;
        public static int imageView9 = 0x7f0a0227;
        public static int image_view_bell = 0x7f0a022b;
        public static int info = 0x7f0a022d;
        public static int linearLayout = 0x7f0a0263;
        public static int linearLayout1 = 0x7f0a0264;
        public static int linearLayout2 = 0x7f0a0265;
        public static int linearLayout3 = 0x7f0a0266;
        public static int loading_spinner = 0x7f0a0273;
        public static int main_view_wrapper = 0x7f0a027a;
        public static int mark_end = 0x7f0a027b;
        public static int mark_start = 0x7f0a027c;
        public static int media_view = 0x7f0a033e;
        public static int menu_search = 0x7f0a0340;
        public static int myKeyboard = 0x7f0a037a;
        public static int native_unified_ad_wrap = 0x7f0a0398;
        public static int off = 0x7f0a03da;
        public static int one = 0x7f0a03e1;
        public static int one_letter = 0x7f0a03e2;
        public static int open_folder = 0x7f0a03e3;
        public static int open_folder_name = 0x7f0a03e4;
        public static int overflow = 0x7f0a03e8;
        public static int permission_message_layout = 0x7f0a03f2;
        public static int play = 0x7f0a03fb;
        public static int pom = 0x7f0a0404;
        public static int popup_song_assign_to_contact = 0x7f0a0406;
        public static int popup_song_delete = 0x7f0a0407;
        public static int popup_song_edit = 0x7f0a0408;
        public static int popup_song_set_default_notification = 0x7f0a0409;
        public static int popup_song_set_default_ringtone = 0x7f0a040a;
        public static int progress_bar_item_ringtone_background = 0x7f0a0415;
        public static int record_audio_timer = 0x7f0a042a;
        public static int recycler_view = 0x7f0a042c;
        public static int remove = 0x7f0a0430;
        public static int reset = 0x7f0a0435;
        public static int rew = 0x7f0a0438;
        public static int ringtone_type = 0x7f0a0445;
        public static int row_display_name = 0x7f0a0450;
        public static int row_ringtone = 0x7f0a0452;
        public static int row_starred = 0x7f0a0453;
        public static int save = 0x7f0a0465;
        public static int six = 0x7f0a0493;
        public static int song_duration = 0x7f0a049e;
        public static int song_name = 0x7f0a049f;
        public static int start_time = 0x7f0a04c6;
        public static int startmarker = 0x7f0a04c7;
        public static int starttext = 0x7f0a04c9;
        public static int sv = 0x7f0a04d1;
        public static int tap_to_continue_label = 0x7f0a04eb;
        public static int textView = 0x7f0a04f9;
        public static int textView2 = 0x7f0a04fe;
        public static int textView3 = 0x7f0a0501;
        public static int textView4 = 0x7f0a0502;
        public static int textView5 = 0x7f0a0503;
        public static int textView6 = 0x7f0a0504;
        public static int textView7 = 0x7f0a0505;
        public static int text_view_name = 0x7f0a0514;
        public static int three = 0x7f0a051d;
        public static int time_end = 0x7f0a051f;
        public static int toolbar = 0x7f0a052d;
        public static int two = 0x7f0a0553;
        public static int two_dot = 0x7f0a0554;
        public static int waveform = 0x7f0a058f;
        public static int zoom_container = 0x7f0a059c;
        public static int zoom_in = 0x7f0a059d;
        public static int zoom_out = 0x7f0a059e;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_splash = 0x7f0d0023;
        public static int after_save_action = 0x7f0d002c;
        public static int choose_contact = 0x7f0d0039;
        public static int contact_row = 0x7f0d003a;
        public static int custom_layout = 0x7f0d0041;
        public static int editor = 0x7f0d005a;
        public static int file_save = 0x7f0d0069;
        public static int item_contacts = 0x7f0d0088;
        public static int item_folder = 0x7f0d0089;
        public static int item_songs = 0x7f0d0092;
        public static int media_select = 0x7f0d00d3;
        public static int media_select_row = 0x7f0d00d4;
        public static int native_fullscreen_interstitial = 0x7f0d010d;
        public static int record_audio = 0x7f0d0123;
        public static int recyclerview_fastscroller = 0x7f0d0124;
        public static int spinner_dropdown = 0x7f0d012f;
        public static int spinner_text = 0x7f0d0130;
    }

    public static final class menu {
        private menu() {
        }

        public static int edit_options = 0x7f0e0003;
        public static int menu_search = 0x7f0e0006;
        public static int popup_advanced = 0x7f0e0007;
        public static int popup_song = 0x7f0e0008;
        public static int select_options = 0x7f0e000a;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0003;
    }

    public static final class string {
        private string() {
        }

        public static int about_text = 0x7f13001c;
        public static int about_title = 0x7f13001d;
        public static int ad_app_install_ad_label_txt_text = 0x7f130021;
        public static int ad_content_ad_label_txt_text = 0x7f130022;
        public static int advanced = 0x7f13002a;
        public static int alarm_m = 0x7f130030;
        public static int alert_no_button = 0x7f130032;
        public static int alert_ok_button = 0x7f130033;
        public static int alert_title_failure = 0x7f130034;
        public static int alert_title_success = 0x7f130035;
        public static int alert_yes_button = 0x7f130036;
        public static int allow = 0x7f130038;
        public static int app_bar_tvHeader_text = 0x7f13003e;
        public static int app_name = 0x7f13003f;
        public static int artist_name = 0x7f130050;
        public static int audio_cutter = 0x7f130051;
        public static int bad_extension_error = 0x7f130057;
        public static int button_options = 0x7f13005d;
        public static int button_start_record_activity = 0x7f13005e;
        public static int choose_contact_ringtone_button = 0x7f130076;
        public static int choose_contact_title = 0x7f130077;
        public static int combine_two_strings = 0x7f13007d;
        public static int confirm_delete_non_ringdroid = 0x7f130091;
        public static int confirm_delete_ringdroid = 0x7f130092;
        public static int contacts = 0x7f130097;
        public static int context_menu_contact = 0x7f130099;
        public static int context_menu_default_notification = 0x7f13009a;
        public static int context_menu_default_ringtone = 0x7f13009b;
        public static int context_menu_delete = 0x7f13009c;
        public static int context_menu_edit = 0x7f13009d;
        public static int continue_label = 0x7f13009e;
        public static int default_notification_success_message = 0x7f1300b2;
        public static int default_ringtone_success_message = 0x7f1300b3;
        public static int delete_alarm = 0x7f1300b7;
        public static int delete_audio = 0x7f1300b8;
        public static int delete_cancel_button = 0x7f1300b9;
        public static int delete_failed = 0x7f1300ba;
        public static int delete_music = 0x7f1300bb;
        public static int delete_notification = 0x7f1300bc;
        public static int delete_ok_button = 0x7f1300bd;
        public static int delete_ringtone = 0x7f1300be;
        public static int do_nothing_with_ringtone_button = 0x7f1300c4;
        public static int duration_format = 0x7f1300ca;
        public static int durationformatlong = 0x7f1300cb;
        public static int durationformatshort = 0x7f1300cc;
        public static int edit_intent = 0x7f1300de;
        public static int end_label = 0x7f1300e1;
        public static int end_marker = 0x7f1300e2;
        public static int fade_in = 0x7f130121;
        public static int fade_out = 0x7f130122;
        public static int ffwd = 0x7f13012a;
        public static int file_save_button_cancel = 0x7f13012b;
        public static int file_save_button_save = 0x7f13012c;
        public static int file_save_title = 0x7f13012d;
        public static int house_ads_native_ads_text_text = 0x7f130148;
        public static int load_saved_file = 0x7f130155;
        public static int main_activity_label = 0x7f130163;
        public static int make_default_ringtone_button = 0x7f130164;
        public static int menu_about = 0x7f130194;
        public static int menu_reset = 0x7f1301a2;
        public static int menu_save = 0x7f1301a4;
        public static int menu_show_all_audio = 0x7f1301a7;
        public static int music = 0x7f1301f6;
        public static int native_fullscreen_interstitial_ad_body_text = 0x7f130203;
        public static int native_fullscreen_interstitial_ad_call_to_action_text = 0x7f130204;
        public static int native_fullscreen_interstitial_ad_headline_text = 0x7f130205;
        public static int native_fullscreen_interstitial_ad_label_txt_text = 0x7f130206;
        public static int no = 0x7f130216;
        public static int no_extension_error = 0x7f130217;
        public static int no_sdcard = 0x7f130219;
        public static int no_space_error = 0x7f13021a;
        public static int no_unique_filename = 0x7f13021b;
        public static int off = 0x7f13022f;
        public static int ok = 0x7f13023a;
        public static int permission_required = 0x7f130245;
        public static int permission_required_desc = 0x7f130246;
        public static int play = 0x7f130249;
        public static int play_error = 0x7f13024a;
        public static int progress_dialog_cancel = 0x7f130277;
        public static int progress_dialog_loading = 0x7f130278;
        public static int progress_dialog_recording = 0x7f130279;
        public static int progress_dialog_saving = 0x7f13027a;
        public static int progress_dialog_stop = 0x7f13027b;
        public static int read_error = 0x7f13027e;
        public static int recommend = 0x7f130280;
        public static int record_error = 0x7f130286;
        public static int rewind = 0x7f13028e;
        public static int ringdroid_app_name = 0x7f13028f;
        public static int ringtone = 0x7f130290;
        public static int ringtone_name_label = 0x7f130294;
        public static int ringtone_set = 0x7f130295;
        public static int ringtone_type_label = 0x7f130296;
        public static int save_button = 0x7f1302a2;
        public static int save_success_message = 0x7f1302a4;
        public static int save_to_file = 0x7f1302a5;
        public static int sdcard_readonly = 0x7f1302a6;
        public static int sdcard_shared = 0x7f1302a7;
        public static int search = 0x7f1302ab;
        public static int search_edit_box = 0x7f1302ac;
        public static int search_library = 0x7f1302ad;
        public static int set_default_notification = 0x7f1302b5;
        public static int set_ringtone = 0x7f1302b6;
        public static int smsnotification = 0x7f1302c0;
        public static int start_label = 0x7f1302c5;
        public static int start_marker = 0x7f1302c6;
        public static int stop = 0x7f1302c8;
        public static int success_contact_ringtone = 0x7f1302ca;
        public static int the_current_melody_will_be_deleted = 0x7f1302d2;
        public static int time_seconds = 0x7f1302d8;
        public static int too_small_error = 0x7f1302db;
        public static int type_alarm = 0x7f1302eb;
        public static int type_music = 0x7f1302ec;
        public static int type_notification = 0x7f1302ed;
        public static int type_ringtone = 0x7f1302ee;
        public static int what_to_do_with_ringtone = 0x7f1302ff;
        public static int write_error = 0x7f130301;
        public static int write_setting_text = 0x7f130302;
        public static int yes = 0x7f130308;
        public static int zoom_in = 0x7f13030c;
        public static int zoom_out = 0x7f13030d;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 0x7f140009;
        public static int AppTheme_AppBarOverlay = 0x7f14000a;
        public static int AppTheme_NoActionBar = 0x7f14000b;
        public static int AppTheme_PopupOverlay = 0x7f14000c;
    }
}
