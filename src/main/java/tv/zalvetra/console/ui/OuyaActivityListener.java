package tv.zalvetra.console.ui;

/**
 * Activity callbacks of the network screens, on top of the key and legend access:
 * onActiveChanged(false) = the network is not ready (go to Wi-Fi setup), applySystemUiFlags() =
 * done / retry the connection.
 */
public interface OuyaActivityListener extends OuyaActivityInterface {
    void onActiveChanged(boolean isActive);

    void applySystemUiFlags();
}
