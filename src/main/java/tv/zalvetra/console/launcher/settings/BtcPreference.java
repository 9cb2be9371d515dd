package tv.zalvetra.console.launcher.settings;

/**
 * Three enum constants for a preference choice: auto, prefer launcher, prefer game.
 */
public enum BtcPreference {
    BTC_AUTO,
    BTC_PREFER_LAUNCHER,
    BTC_PREFER_GAME
}
