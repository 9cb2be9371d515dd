/*
 * Lazily created single settings holder; getInstance is synchronized so threads share one
 * instance. The focus dimmer flag is fixed at false.
 */
package tv.zalvetra.console.launcher.leanback;

/**
 * Device settings of the row kit.
 */
public final class DeviceConfig {
	private static DeviceConfig instance;

	/**
	 * With the focus dimmer (static shadows), the focused item is not drawn last.
	 */
	private final boolean focusDimmerEnabled = false;

	public static synchronized DeviceConfig getInstance() {
		if (instance == null) {
			instance = new DeviceConfig();
		}
		return instance;
	}

	public boolean isFocusDimmerEnabled() {
		return focusDimmerEnabled;
	}
}
