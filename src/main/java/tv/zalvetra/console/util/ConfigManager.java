/*
 * Keeps the console's configuration in JVM system properties, merged from two files in the storage
 * directory: a Java properties file and a server-supplied JSON file. Only keys that name a
 * ConfigKey constant are copied. loadProperties applies the properties file first and the JSON
 * file second, so a key present in both ends with the JSON value. Two file observers trigger
 * reloads when a file is written, and listeners from addObserver are told after reloads that ask
 * for an alert. The getters read System properties on every call and fall back to fixed defaults.
 */
package tv.zalvetra.console.util;

import android.os.FileObserver;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.helpers.IoUtils;

public class ConfigManager {

    static final String TAG = ConfigManager.class.getSimpleName();

    /**
     * Guarded by synchronizing on the list itself; duplicates are kept, so a listener added twice
     * is notified twice.
     */
    private static final List observers = new ArrayList();
    private static final String CONFIG_PROPERTIES_PATH = FileUtils.getStoragePath() + "/ouya_config.properties";
    private static final String SERVER_CONFIG_PATH = FileUtils.getStoragePath() + "/ouya_config.server.json";

    // Create file observers but don't start watching - keep them from receiving events for now
    private static FileObserver serverFileObserver = new ServerConfigObserver(SERVER_CONFIG_PATH);
    /**
     * Static initializers run in textual order, so these must stay below the path constants; moved
     * above them, the observers would be built with a null path.
     */
    private static FileObserver propertiesFileObserver = new ConfigFileObserver(CONFIG_PROPERTIES_PATH);

    public static void addObserver(ConfigListener observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    /**
     * Reloads both files without telling listeners.
     */
    public static void reload() {
        loadProperties(false);
    }

    /**
     * A missing file is skipped, but watching, the JSON pass and notification still happen. Keys
     * removed from the file are never cleared, so their old values stay in System properties.
     */
    static void loadProperties(boolean alert) {
        try {
            File file = new File(CONFIG_PROPERTIES_PATH);
            Properties properties = new Properties();
            FileInputStream stream = new FileInputStream(file);
            properties.load(stream);
            stream.close();
            for (String key : properties.stringPropertyNames()) {
                try {
                    // valueOf throws IllegalArgumentException for a name that is not a ConfigKey
                    // constant, which is how unknown keys are filtered: DEBUG=1 is copied, FOO=1
                    // is dropped.
                    ConfigKey.valueOf(key);
                    System.setProperty(key, properties.getProperty(key));
                } catch (IllegalArgumentException e) {
                    // This is OK and expected - discard these properties
                }
            }
        } catch (FileNotFoundException e) {
            // This is OK; it'll be silently ignored
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        // This restarts watching after ConfigFileObserver stopped it on DELETE_SELF.
        propertiesFileObserver.startWatching();
        // It runs after the properties loop so JSON values win. alert is false here, so this
        // method notifies listeners at most once.
        reloadServerConfig(false);
        if (alert) {
            notifyObservers();
        }
    }

    /**
     * Overwrites the JSON file using the platform default charset, then re-parses it and notifies
     * listeners. If the file cannot be opened, nothing is reloaded. serverFileObserver also sees
     * the write, so its CLOSE_WRITE can cause a second reload and notification.
     */
    public static void saveServerConfig(String jsonString) {
        try {
            File file = new File(FileUtils.getStoragePath(), "ouya_config.server.json");
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(jsonString.getBytes());
            out.close();
            reloadServerConfig(true);
        } catch (FileNotFoundException e) {
            // This is OK
        } catch (IOException e) {
        }
    }

    /**
     * Clears every property named by a recognised key in the current JSON file, then empties that
     * file, then reloads the properties file so its values return. Listeners are told at least
     * twice, from saveServerConfig and from loadProperties.
     */
    public static void resetConfig() {
        parseServerConfig(false);
        saveServerConfig("");
        loadProperties(true);
    }

    static void reloadServerConfig(boolean alert) {
        parseServerConfig(true);
        if (alert) {
            notifyObservers();
        }
    }

    /**
     * With setOverride true, each recognised key is set to its JSON value. With false it is
     * cleared, which also removes a value the properties file set for that key. optString turns
     * numbers into text: {"DEBUG":1} sets DEBUG to "1".
     */
    private static void parseServerConfig(boolean setOverride) {
        try {
            File file = new File(FileUtils.getStoragePath(), "ouya_config.server.json");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (FileNotFoundException e) {
                    Log.w(TAG, "Unable to create server config file");
                    return;
                } catch (IOException e) {
                    Log.e(TAG, "Error creating file: " + e);
                }
            }
            serverFileObserver.startWatching();

            String jsonString = IoUtils.readFile(file);
            // An empty file, as resetConfig writes it, changes nothing. Text that is not a JSON
            // object throws JSONException before any key is applied, so the whole file is skipped.
            if (!jsonString.isEmpty()) {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        ConfigKey.valueOf(key);
                        String value = jsonObject.optString(key, null);
                        if (value != null) {
                            if (setOverride) {
                                System.setProperty(key, value);
                            } else {
                                System.clearProperty(key);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // This is normal and expected
                    }
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Listeners are copied under the lock and called outside it. A listener that calls addObserver
     * therefore can't deadlock, and cannot change this round.
     */
    private static void notifyObservers() {
        ConfigListener[] elements;
        synchronized (observers) {
            if (observers.size() == 0) {
                return;
            }
            // A one-slot array is filled in place when exactly one listener exists; larger lists
            // get a new array.
            elements = (ConfigListener[])observers.toArray(new ConfigListener[1]);
        }

        for (ConfigListener observer : elements) {
            try {
                // A listener that throws is logged and the rest are still called.
                observer.onConfigChanged();
            } catch (Exception e) {
                Log.e(TAG, "Error while notifying observer", e);
            }
        }
    }

    /**
     * Gets the string value of the supplied key
     * @param key The key of the desired configuration item
     * @param defaultValue The default value if not specified
     * @return Either: the defaultValue if not specified, otherwise the string value
     */
    public static String getString(ConfigKey key, String defaultValue) {
        return System.getProperty(key.name(), defaultValue);
    }

    /**
     * Tests whether the value of the key, or defaultValue if it is not set, equals expectedValue.
     */
    public static boolean isEqual(ConfigKey key, String defaultValue, String expectedValue) {
        return getString(key, defaultValue).equals(expectedValue);
    }

    /**
     * Gets the boolean value of the supplied key.  Any value other than 1 returns false.
     * @param key The key of the desired configuration item
     * @param defaultValue The default value if not specified as a boolean
     * @return Either: the defaultValue if not specified, otherwise the boolean value
     */
    public static boolean getBoolean(ConfigKey key, boolean defaultValue) {
        // The default becomes "1" or "0" before the comparison. A stored "true" therefore reads as
        // false.
        return isEqual(key, defaultValue ? "1" : "0", "1");
    }

    public static String getServerUrl() {
        // Returned as stored, without validation; NetworkCheckTask parses it as a URI.
        return System.getProperty(ConfigKey.OUYA_SERVER_URL.name(), "https://devs.console.example");
    }

    public static boolean isDebug() {
        // Flag getters compare with "1" exactly, so "true", "yes" or " 1" all mean off.
        return System.getProperty(ConfigKey.DEBUG.name(), "0").equals("1");
    }

    public static boolean isCctestEnabled() {
        return System.getProperty(ConfigKey.CCTEST.name(), "0").equals("1");
    }

    public static boolean isCrashReportsEnabled() {
        return System.getProperty(ConfigKey.CRASH_REPORTS.name(), "0").equals("1");
    }

    public static boolean isDeleteAccountsEnabled() {
        return System.getProperty(ConfigKey.DELETE_ACCOUNTS.name(), "0").equals("1");
    }

    public static String getUpdateTextUrl() {
        return System.getProperty(ConfigKey.UPDATE_TEXT_URL.name(), "https://devs.console.example/update_strings.txt");
    }

    public static boolean isLocXxxEnabled() {
        return System.getProperty(ConfigKey.LOC_XXX.name(), "0").equals("1");
    }

    public static float getLocMultiplier() {
        float result = 1.0f;
        try {
            // Example: "2.5" gives 2.5, "4" or "0.5" fall back to 1.0, and "abc" throws
            // NumberFormatException, caught, leaving 1.0.
            result = Float.valueOf(System.getProperty(ConfigKey.LOC_MULTIPLIER.name(), "1"));
            if (result < 1.0f || result > 3.0f) {
                result = 1.0f;
            }
        } catch (Exception e) {
            // This is OK
        }
        return result;
    }

    public static boolean isAgreementsEnabled() {
        // Unlike most flags this defaults to "1", so it stays enabled unless the key holds another
        // value. The buy-now flags below behave the same way.
        return System.getProperty(ConfigKey.ENABLE_AGREEMENTS.name(), "1").equals("1");
    }

    public static boolean isKioskMode() {
        return System.getProperty(ConfigKey.KIOSK_MODE.name(), "0").equals("1");
    }

    public static String getAttractLoopFilename() {
        return System.getProperty(ConfigKey.ATTRACT_LOOP_FILENAME.name(), FileUtils.getStoragePath() + "/ouya_attract_loop.mp4");
    }

    public static boolean isWifiStatusDisplayEnabled() {
        return System.getProperty(ConfigKey.WIFI_STATUS_DISPLAY.name(), "0").equals("1");
    }

    public static int getBtcParamsLauncher() {
        // Like the other int getters, a non-numeric value throws NumberFormatException to the
        // caller rather than falling back to the default.
        return Integer.valueOf(System.getProperty(ConfigKey.BTC_PARAMS_LAUNCHER.name(), "5"));
    }

    public static int getBtcParamsApp() {
        return Integer.valueOf(System.getProperty(ConfigKey.BTC_PARAMS_APP.name(), "4"));
    }

    public static boolean isBuyNowEnabled() {
        return System.getProperty(ConfigKey.ENABLE_BUY_NOW.name(), "1").equals("1");
    }

    public static boolean isBuyNowPriceEnabled() {
        return System.getProperty(ConfigKey.ENABLE_BUY_NOW_PRICE.name(), "1").equals("1");
    }

    public static boolean isBuyNowPriceGuideEnabled() {
        return System.getProperty(ConfigKey.ENABLE_BUY_NOW_PRICE_GUIDE.name(), "1").equals("1");
    }

    public static int getUpdateReadyUiTimeout() {
        return Integer.valueOf(System.getProperty(ConfigKey.UPDATE_READY_UI_TIMEOUT.name(), "5000"));
    }

    public static String getOuyaVersion() {
        // Reads the system property ro.ouya.version, which can be null. The override key is
        // honoured only while DEBUG is "1".
        String ouyaVersion = SystemProperties.get("ro.ouya.version", null);
        if (isDebug()) {
            String override = System.getProperty(ConfigKey.OVERRIDE_OUYA_VERSION.name(), null);
            if (override != null) {
                ouyaVersion = override;
            }
        }
        return ouyaVersion;
    }

    public static boolean isDumpDiscoverPages() {
        // Outside debug mode this is always false, whatever the key holds.
        if (isDebug()) {
            return System.getProperty(ConfigKey.DUMP_DISCOVER_PAGES.name(), "0").equals("1");
        }
        return false;
    }

    public static int getOuyaMaxDownloads() {
        return Integer.valueOf(System.getProperty(ConfigKey.OUYA_MAX_DOWNLOADS.name(), "10"));
    }

    public static int getOeMaxDownloads() {
        return Integer.valueOf(System.getProperty(ConfigKey.OE_MAX_DOWNLOADS.name(), "5"));
    }
}
