/*
 * Gives a fixed set of sound names one int constant each, with no logic. Callers refer to the
 * names rather than the values. Every value is distinct, so two names never collide.
 */
package tv.zalvetra.console.util;

@SuppressWarnings("javadoc")
public final class SoundResources {
    /**
     * The values rise in declaration order.
     */
    public static final int button_click_stereo = 2131034114;
    public static final int button_focus_stereo = 2131034115;
    public static final int game_click_stereo = 2131034117;
    public static final int keyboard_click_stereo = 2131034118;
    public static final int keyboard_focus_stereo = 2131034119;
    public static final int keyboard_in_stereo = 2131034120;
    public static final int keyboard_out_stereo = 2131034121;
    public static final int ou = 2131034122;
    public static final int ouyamenu_click_stereo = 2131034123;
    public static final int ouyamenu_focus_stereo = 2131034124;
    public static final int ouyamenu_in_stereo = 2131034125;
    public static final int pairing_success_stereo = 2131034126;
    public static final int tile_focus_stereo = 2131034127;
    public static final int tile_scroll_medium_lefttoright_stereo = 2131034128;
    public static final int tile_scroll_medium_righttoleft_stereo = 2131034129;
    public static final int ya = 2131034130;
}
