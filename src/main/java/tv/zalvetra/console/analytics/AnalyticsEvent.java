/*
 * Maps each UI event to the raw sound resource that Analytics plays for it; Analytics.init
 * preloads all of them.
 */
package tv.zalvetra.console.analytics;

import tv.zalvetra.console.util.SoundResources;

/**
 * UI events and the sound each one plays.
 */
public enum AnalyticsEvent {
    BUTTON_CLICK(SoundResources.button_click_stereo),
    BUTTON_FOCUS(SoundResources.button_focus_stereo),
    PAIRING_SUCCESS(SoundResources.pairing_success_stereo),
    EASTER_EGG_OU(SoundResources.ou),
    EASTER_EGG_YA(SoundResources.ya);

    final int sound;

    AnalyticsEvent(int sound) {
        this.sound = sound;
    }
}
