/*
 * Records audio and developer settings, compares them with the snapshot saved on the previous run,
 * and keeps snapshots and logcat dumps under /cache. verifySettings drives the cycle:
 * loadSavedSettings reads the last snapshot, the capture methods take fresh ones, the match
 * methods compare and log each difference, and saveSettings rotates the files and writes the new
 * snapshot. The current file must be read before it is rotated, so verifySettings loads first and
 * saves last.
 */
package tv.zalvetra.console.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TestSettingsHelper {
    /**
     * Looked up by reflection once, at class load. It stays null if AudioManager has no public
     * one-argument isStreamMute.
     */
    private static final Method isStreamMuteMethod;
    private static final int[] streamTypes = new int[] {
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
            AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_ALARM
    };

    static {
        Method mute = null;
        try {
            Class<?> audioServiceClass = Class.forName("android.media.AudioManager");
            for (Method m : audioServiceClass.getMethods()) {
                if ("isStreamMute".equals(m.getName()) && m.getParameterTypes().length == 1) {
                    mute = m;
                    break;
                }
            }
            if (null == mute) {
                Log.e("TestSettings", "Unable to find isStreamMute method");
            }
        } catch (ClassNotFoundException e) {
            Log.e("TestSettings", "Unable to find AudioManager class", e);
        }

        isStreamMuteMethod = mute;
    }

    /**
     * Stores each stream under its index in streamTypes, not its stream type, so STREAM_RING at
     * index 1 gives mute-1 and volume-1. A reflective call that throws leaves mute as false.
     */
    public static Bundle captureAudioState(Context context) {
        Bundle b = new Bundle();
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        for (int i = 0; i < streamTypes.length; i++) {
            int streamType = streamTypes[i];
            boolean isMute = false;
            try {
                isMute = (Boolean) isStreamMuteMethod.invoke(audioManager, streamType);
            } catch (IllegalAccessException e) {
                Log.wtf("TestSettings", "Unable to check if stream is mute", e);
            } catch (InvocationTargetException e) {
                Log.wtf("TestSettings", "Unable to check if stream is mute", e);
            }
            int volume = audioManager.getStreamVolume(streamType);

            b.putBoolean("mute-" + i, isMute);
            b.putInt("volume-" + i, volume);
        }
        return b;
    }

    /**
     * Exactly one null bundle is a mismatch. Every stream is checked so that each difference is
     * logged, but volume is compared only where mute already matches. Missing keys read as false
     * or 0, so a key absent from both bundles compares equal.
     */
    public static boolean audioStatesMatch(Bundle a, Bundle b) {
        boolean result = true;
        if (a == null && b != null || a != null && b == null) {
            result = false;
        } else {
            for (int i = 0; i < streamTypes.length; i++) {
                int streamType = streamTypes[i];
                if (!boolSettingEquals("mute-" + i, a, b)) {
                    result = false;
                    Log.wtf("TestSettings", "Mute " + i + " is different.");
                } else if (!intSettingEquals("volume-" + i, a, b)) {
                    result = false;
                    Log.wtf("TestSettings", "Volume " + i + " is different.");
                }
            }
        }
        return result;
    }

    /**
     * Unset settings read as 0. The three values are stored under settingsEnabled, adbEnabled and
     * keepScreenOn.
     */
    public static Bundle captureSettings(Context context) {
        Bundle bundle = new Bundle();
        ContentResolver resolver = context.getContentResolver();
        int adbEnabled = Settings.Secure.getInt(resolver,
                Settings.Secure.ADB_ENABLED, 0);
        int keepScreenOn = Settings.System.getInt(resolver,
                Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0);
        int developerSetting = Settings.Secure.getInt(resolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        bundle.putInt("settingsEnabled", developerSetting);
        bundle.putInt("adbEnabled", adbEnabled);
        bundle.putInt("keepScreenOn", keepScreenOn);
        return bundle;
    }

    /**
     * Checks all three keys without stopping early, logging every difference.
     */
    public static boolean settingsMatch(Bundle a, Bundle b) {
        boolean result = true;
        if (a == null && b != null || a != null && b == null) {
            result = false;
        } else {
            if (!intSettingEquals("settingsEnabled", a, b)) {
                Log.wtf("TestSettings", "Master dev switch is different");
                result = false;
            }
            if (!intSettingEquals("adbEnabled", a, b)) {
                Log.wtf("TestSettings", "ADB [USB debug] setting is different");
                result = false;
            }
            if (!intSettingEquals("keepScreenOn", a, b)) {
                Log.wtf("TestSettings", "KeepScreenOn setting is different");
                result = false;
            }
        }
        return result;
    }

    /**
     * Reads the current snapshot file, and returns null when the read throws IOException.
     */
    public static Bundle loadSavedSettings(Context context) {
        // Get bundle from file
        ClassLoader classLoader = context.getClassLoader();
        Bundle oldSettings = null;
        try {
            oldSettings = MiscUtil
                    .readBundle("/cache/newSettings", classLoader);
        } catch (IOException e) {
            Log.wtf("TestSettings", "Error while reading settings bundle", e);
        }
        return oldSettings;
    }

    /**
     * Keeps one older generation: the previous oldSettings is deleted, newSettings becomes
     * oldSettings, and the given bundle is then written as newSettings. A write failure is only
     * logged.
     */
    public static void saveSettings(Bundle settings) {
        File oldSettingsFile = new File("/cache/oldSettings");
        File newSettingsFile = new File("/cache/newSettings");

        if (oldSettingsFile.exists()) {
            oldSettingsFile.delete();
        }

        if (newSettingsFile.exists()) {
            newSettingsFile.renameTo(oldSettingsFile);
        }

        try {
            MiscUtil.writeBundle(settings, "/cache/newSettings");
        } catch (IOException e) {
            Log.wtf("TestSettings", "FileNotFound while saving settings bundle", e);
        }
    }

    /**
     * With no readable previous snapshot, the result is true and only the new snapshot is saved.
     * Each saved sub-bundle that is present gets compared, and a missing one leaves the result
     * unchanged.
     */
    public static boolean verifySettings(Context context) {
        boolean result = true;
        Bundle oldSettings = loadSavedSettings(context);
        Bundle mNewSettings = new Bundle();
        Bundle adbBundle = TestSettingsHelper.captureSettings(context);
        Bundle audioBundle = TestSettingsHelper.captureAudioState(context);
        // This is a second captureSettings call, so the adb and date entries hold the same three
        // settings, read one after the other.
        Bundle settingsBundle = TestSettingsHelper.captureSettings(context);
        if (oldSettings != null) {
            Bundle oldAdbBundle = oldSettings.getBundle("adb");
            if (oldAdbBundle != null) {
                result = settingsMatch(oldAdbBundle, adbBundle);
            }

            Bundle oldAudioBundle = oldSettings.getBundle("volume");
            if (oldAudioBundle != null) {
                // Non-short-circuit & makes the audio comparison run, and log its differences,
                // even after an earlier mismatch.
                result = result
                        & audioStatesMatch(oldAudioBundle, audioBundle);
            }

            Bundle oldSettingsBundle = oldSettings.getBundle("date");
            if (oldSettingsBundle != null) {
                result = result
                        & settingsMatch(oldSettingsBundle, settingsBundle);
            }
        }

        mNewSettings.putBundle("adb", adbBundle);
        mNewSettings.putBundle("volume", audioBundle);
        mNewSettings.putBundle("date", settingsBundle);
        TestSettingsHelper.saveSettings(mNewSettings);
        return result;
    }

    /**
     * Rotates the logcat files the way saveSettings rotates snapshots, then writes and runs a
     * one-line shell script. It returns true once the process is launched, but exec does not wait,
     * so the dump may still be in progress.
     */
    public static boolean dumpLogcat() {
        boolean result = true;

        File oldLogcatFile = new File("/cache/oldLogcat.txt");
        File newLogcatFile = new File("/cache/newLogcat.txt");

        if (oldLogcatFile.exists()) {
            oldLogcatFile.delete();
        }

        if (newLogcatFile.exists()) {
            newLogcatFile.renameTo(oldLogcatFile);
        }

        try {
            File logcatScript = new File("/cache/printLogcat.sh");
            FileWriter fileWriter = new FileWriter(logcatScript);
            fileWriter
                    .write("logcat -d -v time > /cache/newLogcat.txt\n");
            fileWriter.close();
            logcatScript.setExecutable(true);

            Log.d("TestSettings", "Printing...");
            // Run through sh because Runtime.exec does not interpret the > redirection itself.
            Runtime
                    .getRuntime()
                    .exec(new String[] {
                            "sh",
                            "/cache/printLogcat.sh"
                    });
        } catch (IOException ex) {
            Log.wtf("TestSettings", "Unable to write logcat");
            result = false;
        }
        return result;
    }

    /**
     * Bundle.getBoolean and getInt return false and 0 for missing keys, so a key missing on one
     * side equals a stored false or 0.
     */
    private static boolean boolSettingEquals(String key, Bundle a, Bundle b) {
        return a.getBoolean(key) == b.getBoolean(key);
    }

    private static boolean intSettingEquals(String key, Bundle a, Bundle b) {
        return a.getInt(key) == b.getInt(key);
    }
}
