/*
 * Holds int constants under descriptive names and does nothing else: there are no methods and no
 * state, so callers read the fields as fixed identifiers. Being static final ints set from
 * literals, they are compile-time constants that the compiler copies into each reading class, so a
 * changed value takes effect there only after that class is rebuilt. Source order is not numeric
 * order (rate_button_width is listed before rate_button_text_size yet holds the larger value), so
 * nothing may assume neighbouring fields hold consecutive values.
 */
package tv.zalvetra.console.util;

public final class DimenResources {
    public static final int content_marginTop = 2131230741;

    public static final int store_category_small = 2131230910;

    public static final int list_outline_stroke = 2131230891;

    public static final int menu_item_margin_top = 2131230894;
    public static final int menu_text_size = 2131230895;
    public static final int menu_counter_size = 2131230893;

    public static final int oobe_screen_marginleft = 2131230896;
    public static final int oobe_screen_margintop = 2131230897;

    public static final int app_details_button_height = 2131230720;
    public static final int app_details_space_between_buttons = 2131230721;

    public static final int button_med_text_size = 2131230739;
    public static final int button_small_text_size = 2131230740;
    public static final int button_legend_button_spacing = 2131230738;
    public static final int button_legend_button_height = 2131230737;

    public static final int selected_border_width = 2131230905;
    public static final int dialog_wifi_password_padding = 2131230744;

    public static final int rate_button_arrow_padding = 2131230898;
    public static final int rate_button_height = 2131230899;
    public static final int rate_button_star_padding = 2131230900;
    public static final int rate_button_width = 2131230902;
    public static final int rate_button_text_size = 2131230901;

    public static final int safe_zone_margin_horizontal = 2131230903;
    public static final int safe_zone_margin_vertical = 2131230904;

    public static final int video_seekbar_height = 2131230914;
}
