/*
 * Lists int constants under descriptive names, with no methods or state, so callers only read the
 * fields. Each is a compile-time constant, so the compiler inlines its value into every class that
 * uses it, and editing a value here requires rebuilding those users.
 */
package tv.zalvetra.console.util;

public final class DrawableResources {
    public static final int ic_dialog_ouya = 2130837611;

    public static final int button_orange = 2130837553;
    public static final int button_disabled = 2130837546;
    public static final int button_disabled_light = 2130837547;

    /**
     * The check-box names come in state variants, each its own field with its own value; the
     * "disable" and "disabled" spellings in the off group are distinct fields with different
     * values, so the wrong spelling silently picks another constant.
     */
    public static final int btn_check_off_ouya = 2130837525;
    public static final int btn_check_off_focused_ouya = 2130837523;
    public static final int btn_check_off_normal_ouya = 2130837524;
    public static final int btn_check_off_pressed_ouya = 2130837526;
    public static final int btn_check_off_disabled_ouya = 2130837522;
    public static final int btn_check_off_disabled_focused_ouya = 2130837521;
    public static final int btn_check_on_ouya = 2130837530;
    public static final int btn_check_on_focused_ouya = 2130837529;
    public static final int btn_check_ouya = 2130837532;
    public static final int btn_check_on_pressed_ouya = 2130837531;
    public static final int btn_check_on_disabled_ouya = 2130837528;
    public static final int btn_check_on_disabled_focused_ouya = 2130837527;
    public static final int btn_check_off_disable_ouya = 2130837520;
    public static final int btn_check_off_disable_focused_ouya = 2130837519;

    /**
     * As with the check-box group, every state variant is a separate literal and none is derived
     * from another, so adding a state means adding a field.
     */
    public static final int btn_radio_off_ouya = 2130837536;
    public static final int btn_radio_off_focused_ouya = 2130837535;
    public static final int btn_radio_off_pressed_ouya = 2130837537;
    public static final int btn_radio_ouya = 2130837543;
    public static final int btn_radio_off_disabled_ouya = 2130837534;
    public static final int btn_radio_off_disabled_focused_ouya = 2130837533;
    public static final int btn_radio_on_ouya = 2130837541;
    public static final int btn_radio_on_focused_ouya = 2130837540;
    public static final int btn_radio_on_pressed_ouya = 2130837542;
    public static final int btn_radio_on_disabled_ouya = 2130837539;
    public static final int btn_radio_on_disabled_focused_ouya = 2130837538;

    public static final int focus_bg = 2130837594;

    /**
     * These button and trigger names also exist in IdResources with different values (button_a is
     * 2130837545 here and 2131165405 there), so the class name must qualify them; static-importing
     * both classes would make the simple names ambiguous.
     */
    public static final int button_a = 2130837545;
    public static final int button_l3 = 2130837549;
    public static final int button_legend = 2130837550;
    public static final int button_o = 2130837552;
    public static final int button_r3 = 2130837554;
    public static final int button_u = 2130837559;
    public static final int button_y = 2130837560;
    public static final int inset_list_divider = 2130837618;

    public static final int rating_arrow_left = 2130837632;
    public static final int rating_arrow_right = 2130837633;
    public static final int rating_star_empty = 2130837634;
    public static final int rating_star_full = 2130837635;

    public static final int trigger_left = 2130837655;
    public static final int trigger_right = 2130837656;

    public static final int focus_wipe = 2130837595;

    public static final int glyphicons_078_warning_sign_red = 2130837599;
    public static final int glyphicons_203_lock_white = 2130837603;

    public static final int wifi_excellent = 2130837660;
    public static final int wifi_good = 2130837661;
    public static final int wifi_none = 2130837662;
    public static final int wifi_poor = 2130837663;
}
