package com.garbeto.media;

public final class R {
    public R() {
    }

    public static final class styleable {
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout = new int[]{2130903138, 2130903388};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130903141, 2130903142, 2130903143, 2130903185, 2130903197, 2130903198};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903112, 2130903120, 2130903121};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = new int[]{2130903114, 2130903115, 2130903116, 2130903117, 2130903118, 2130903119};
        public static final int RenderCameraView_lf_aspect_ratio = 0;
        public static final int RenderCameraView_lf_render_type = 1;
        public static final int[] RenderCameraView = new int[]{2130903207, 2130903210};
        public static final int VideoCoverPickView_lf_cover_count = 0;
        public static final int VideoCoverPickView_lf_cover_ratio = 1;
        public static final int[] VideoCoverPickView = new int[]{2130903208, 2130903209};

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558434;
        public static final int TextAppearance_Compat_Notification_Info = 2131558435;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558437;
        public static final int TextAppearance_Compat_Notification_Time = 2131558440;
        public static final int TextAppearance_Compat_Notification_Title = 2131558442;
        public static final int Widget_Compat_NotificationActionContainer = 2131558446;
        public static final int Widget_Compat_NotificationActionText = 2131558447;
        public static final int Widget_Support_CoordinatorLayout = 2131558448;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492865;
        public static final int status_bar_notification_info_overflow = 2131493165;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361920;
        public static final int notification_action_tombstone = 2131361921;
        public static final int notification_template_custom_big = 2131361931;
        public static final int notification_template_icon_group = 2131361932;
        public static final int notification_template_part_chronometer = 2131361936;
        public static final int notification_template_part_time = 2131361937;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296256;
        public static final int status_bar_notification_info_maxnum = 2131296259;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230724;
        public static final int action_divider = 2131230725;
        public static final int action_image = 2131230726;
        public static final int action_text = 2131230727;
        public static final int actions = 2131230729;
        public static final int async = 2131230740;
        public static final int blocking = 2131230760;
        public static final int bottom = 2131230761;
        public static final int checkbox = 2131230832;
        public static final int chronometer = 2131230834;
        public static final int content = 2131230876;
        public static final int end = 2131230951;
        public static final int forever = 2131230986;
        public static final int icon = 2131231012;
        public static final int icon_group = 2131231013;
        public static final int image = 2131231020;
        public static final int info = 2131231032;
        public static final int italic = 2131231046;
        public static final int left = 2131231175;
        public static final int line1 = 2131231184;
        public static final int line3 = 2131231185;
        public static final int list_item = 2131231199;
        public static final int none = 2131231289;
        public static final int normal = 2131231290;
        public static final int pk = 2131231328;
        public static final int right = 2131231379;
        public static final int right_icon = 2131231381;
        public static final int right_side = 2131231385;
        public static final int start = 2131231459;
        public static final int tag_transition_group = 2131231470;
        public static final int text = 2131231475;
        public static final int text2 = 2131231476;
        public static final int time = 2131231478;
        public static final int title = 2131231480;
        public static final int top = 2131231492;
        public static final int notification_background = 2131231179;
        public static final int notification_main_column = 2131231180;
        public static final int notification_main_column_container = 2131231181;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165568;
        public static final int notification_bg = 2131165569;
        public static final int notification_bg_low = 2131165570;
        public static final int notification_bg_low_normal = 2131165571;
        public static final int notification_bg_low_pressed = 2131165572;
        public static final int notification_bg_normal = 2131165573;
        public static final int notification_bg_normal_pressed = 2131165574;
        public static final int notification_icon_background = 2131165575;
        public static final int notification_template_icon_bg = 2131165580;
        public static final int notification_template_icon_low_bg = 2131165581;
        public static final int notification_tile_bg = 2131165582;
        public static final int notify_panel_notification_icon_bg = 2131165583;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099667;
        public static final int compat_button_inset_vertical_material = 2131099668;
        public static final int compat_button_padding_horizontal_material = 2131099669;
        public static final int compat_button_padding_vertical_material = 2131099670;
        public static final int compat_control_corner_material = 2131099671;
        public static final int notification_action_icon_size = 2131099739;
        public static final int notification_action_text_size = 2131099740;
        public static final int notification_big_circle_margin = 2131099741;
        public static final int notification_content_margin_start = 2131099742;
        public static final int notification_large_icon_height = 2131099743;
        public static final int notification_large_icon_width = 2131099744;
        public static final int notification_main_column_padding_top = 2131099745;
        public static final int notification_media_narrow_margin = 2131099746;
        public static final int notification_right_icon_size = 2131099747;
        public static final int notification_right_side_padding_top = 2131099748;
        public static final int notification_small_icon_background_padding = 2131099749;
        public static final int notification_small_icon_size_as_large = 2131099750;
        public static final int notification_subtext_size = 2131099751;
        public static final int notification_top_pad = 2131099752;
        public static final int notification_top_pad_large_text = 2131099753;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034185;
        public static final int notification_icon_bg_color = 2131034186;
        public static final int primary_text_default_material_dark = 2131034199;
        public static final int secondary_text_default_material_dark = 2131034205;
        public static final int secondary_text_default_material_light = 2131034206;
        public static final int ripple_material_light = 2131034204;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130903075;
        public static final int font = 2130903112;
        public static final int fontFamily = 2130903113;
        public static final int fontProviderAuthority = 2130903114;
        public static final int fontProviderCerts = 2130903115;
        public static final int fontProviderFetchStrategy = 2130903116;
        public static final int fontProviderFetchTimeout = 2130903117;
        public static final int fontProviderPackage = 2130903118;
        public static final int fontProviderQuery = 2130903119;
        public static final int fontStyle = 2130903120;
        public static final int fontWeight = 2130903121;
        public static final int keylines = 2130903138;
        public static final int layout_anchor = 2130903141;
        public static final int layout_anchorGravity = 2130903142;
        public static final int layout_behavior = 2130903143;
        public static final int layout_dodgeInsetEdges = 2130903185;
        public static final int layout_insetEdge = 2130903197;
        public static final int layout_keyline = 2130903198;
        public static final int lf_aspect_ratio = 2130903207;
        public static final int lf_cover_count = 2130903208;
        public static final int lf_cover_ratio = 2130903209;
        public static final int lf_render_type = 2130903210;
        public static final int statusBarBackground = 2130903388;

        private attr() {
        }
    }
}
