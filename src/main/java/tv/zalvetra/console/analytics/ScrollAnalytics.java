/*
 * Plays the sound of a ScrollDirection through the shared Analytics player, which it takes once
 * from Analytics.getInstance; track and play do exactly the same thing.
 */
package tv.zalvetra.console.analytics;

import android.content.Context;

/**
 * Plays the scroll and overlay-menu sounds.
 */
public class ScrollAnalytics {
    private static ScrollAnalytics instance;

    private final Analytics player;

    private ScrollAnalytics(Analytics player) {
        this.player = player;
    }

    public static synchronized ScrollAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new ScrollAnalytics(Analytics.getInstance(context));
        }
        return instance;
    }

    public void track(ScrollDirection direction) {
        player.play(direction.sound);
    }

    public void play(ScrollDirection direction) {
        player.play(direction.sound);
    }
}
