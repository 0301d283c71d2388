/*
 * Groups named integer constants into four nested holders, Layout, Dimen, Color2 and Id, with no
 * methods and no state. Every field is a compile-time constant, so Java copies its value into any
 * class that reads it, and a changed value reaches those readers only after they are recompiled.
 * In each holder the values rise in the same order as the names sort alphabetically. No two
 * constants across the four holders share a value, since each holder draws from its own range.
 */
package com.prinovio.color;

public final class Resources2 {

    /**
     * Fifteen consecutive values, each one higher than the one before, from notification_action
     * through notification_template_part_time.
     */
    public final static class Layout {

        public final static int notification_action = 2131296316;
        public final static int notification_action_tombstone = 2131296317;
        public final static int notification_media_action = 2131296318;
        public final static int notification_media_cancel_action = 2131296319;
        public final static int notification_template_big_media = 2131296320;
        public final static int notification_template_big_media_custom = 2131296321;
        public final static int notification_template_big_media_narrow = 2131296322;
        public final static int notification_template_big_media_narrow_custom = 2131296323;
        public final static int notification_template_custom_big = 2131296324;
        public final static int notification_template_icon_group = 2131296325;
        public final static int notification_template_lines_media = 2131296326;
        public final static int notification_template_media = 2131296327;
        public final static int notification_template_media_custom = 2131296328;
        public final static int notification_template_part_chronometer = 2131296329;
        public final static int notification_template_part_time = 2131296330;
    }

    /**
     * Only two constants here, three apart, with no values defined between them in this holder.
     */
    public final static class Dimen {

        public final static int cancel_button_image_alpha = 2131230722;
        public final static int status_bar_notification_info_maxnum = 2131230725;
    }

    /**
     * Values increase but are not dense: notification_material_background_media_default_color is
     * followed by primary_text_default_material_dark five higher, and ripple_material_light sits
     * six above that.
     */
    public final static class Color2 {

        public final static int notification_action_color_filter = 2130968700;
        public final static int notification_icon_bg_color = 2130968701;
        public final static int notification_material_background_media_default_color = 2130968702;
        public final static int primary_text_default_material_dark = 2130968707;
        public final static int ripple_material_light = 2130968713;
        public final static int secondary_text_default_material_dark = 2130968714;
        public final static int secondary_text_default_material_light = 2130968715;
    }

    /**
     * The largest holder; its values rise with the names but leave uneven gaps, for example
     * action0 to action_container is eight apart while action_divider to action_image is one.
     */
    public final static class Id {

        public static final int action0 = 2131165190;
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int async = 2131165236;
        public static final int blocking = 2131165241;
        public static final int cancel_action = 2131165261;
        public static final int chronometer = 2131165267;
        public static final int end_padder = 2131165300;
        public static final int forever = 2131165309;
        public static final int icon = 2131165312;
        public static final int icon_group = 2131165313;
        public static final int info = 2131165318;
        public static final int italic = 2131165320;
        /**
         * line1 and line3 hold adjacent values; there is no line2 constant in this holder.
         */
        public static final int line1 = 2131165356;
        public static final int line3 = 2131165357;
        public static final int media_actions = 2131165383;
        public static final int normal = 2131165395;
        public static final int notification_background = 2131165396;
        public static final int notification_main_column = 2131165397;
        public static final int notification_main_column_container = 2131165398;
        public static final int right_icon = 2131165423;
        public static final int right_side = 2131165424;
        /**
         * From here the modifier order switches to final static, which Java treats exactly like
         * static final, so these remain constants.
         */
        public final static int status_bar_latest_event_content = 2131165455;
        public final static int tag_transition_group = 2131165461;
        public final static int text = 2131165462;
        public final static int text2 = 2131165463;
        public static final int time = 2131165466;
        public static final int title = 2131165468;
    }
}
