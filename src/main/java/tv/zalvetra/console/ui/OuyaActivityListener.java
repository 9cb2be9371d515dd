package tv.zalvetra.console.ui;

/**
 * Activity callbacks for server lookups, on top of the key and legend access.
 */
public interface OuyaActivityListener extends OuyaActivityInterface {
    void onServerResult(boolean found);

    void onServerTimeout();
}
