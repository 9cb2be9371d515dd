/*
 * Maps each scroll or overlay-menu move to its raw sound resource; Analytics.init preloads these
 * as well, and ScrollAnalytics plays them.
 */
package tv.zalvetra.console.analytics;

import tv.zalvetra.console.util.SoundResources;

/**
 * Scroll and overlay-menu moves and the sound each one plays.
 */
public enum ScrollDirection {
    SCROLL_LTR(SoundResources.tile_scroll_medium_lefttoright_stereo),
    SCROLL_RTL(SoundResources.tile_scroll_medium_righttoleft_stereo),
    OUYAMENU_IN(SoundResources.ouyamenu_in_stereo),
    OUYAMENU_CLICK(SoundResources.ouyamenu_click_stereo),
    OUYAMENU_FOCUS(SoundResources.ouyamenu_focus_stereo);

    final int sound;

    ScrollDirection(int sound) {
        this.sound = sound;
    }
}
