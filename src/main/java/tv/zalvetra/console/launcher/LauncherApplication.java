/*
 * Application object for the launcher. Configuration loads and cache space is reserved when the
 * class loads. onCreate then sets up the download manager, connectivity polling, store helpers,
 * button images and the API session, installs an HTTP response cache and starts background
 * initialization. The class also serves the download manager through getSystemService and wraps
 * resources for pseudo-localization.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.ButtonImages;
import tv.zalvetra.console.util.OuyaGameChecker;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.launcher.store.StorePurchaseHelper;
import tv.zalvetra.console.launcher.store.UserRatingsFetcher;
import tv.zalvetra.console.ui.PseudoLocaleResources;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.ConnectivityPollService;
import tv.zalvetra.console.util.SystemUpdateUtils;
import tv.zalvetra.download.AppDownloadManager;
import tv.zalvetra.download.DownloadManager2;

public class LauncherApplication extends Application {
    Resources cachedResources;
    private DownloadManager2 downloadManager;

    public Object lock;
    private Activity currentActivity;

    static {
        // Runs once at class load, before any instance exists or onCreate runs.
        ConfigManager.reload();
        SystemUpdateUtils.reserveCacheSpace();
    }

    public LauncherApplication() {
        this.lock = new Object();
    }

    @Override
    public void onCreate() {
        OuyaGameChecker.check(this);
        this.downloadManager = new AppDownloadManager(this);
        checkExpiry();
        ConnectivityPollService.start(this);
        BuryManager.init(this);
        ButtonImages.init(this);
        Bundle launcherConfig = new Bundle();
        // Bundle for ApiSession.init naming the launcher's developer id and carrying the store
        // public key bytes.
        launcherConfig.putString("tv.zalvetra.developer_id", "tv.zalvetra.OUYA");
        launcherConfig.putByteArray("tv.zalvetra.developer_public_key", StorePurchaseHelper.getPublicKeyBytes());
        ApiSession.getInstance().init(this, launcherConfig);
        upgradeSharedPrefs();
        // If cache setup fails, the failure is logged and startup continues without the cache; the
        // size comes from an integer resource.
        try {
            HttpResponseCache.install(new File(getApplicationContext().getCacheDir(), "httpcache"), getResources().getInteger(R.integer.http_cache_size));
        } catch (Exception e) {
            Log.e("OUYALauncher", "Unable to initialise cache", e);
        }
        // Further initialization runs on its own thread, so onCreate returns without waiting for
        // it.
        new Thread(new AppInitializer(this)).start();
        UserRatingsFetcher.fetchUserRatings(this);
    }

    /**
     * With pseudo-localization on, one wrapper around the real resources is built on first use and
     * reused; with it off, the real resources are returned and any cached wrapper is ignored.
     */
    public Resources getResources() {
        if (!PseudoLocaleResources.isEnabled()) {
            return super.getResources();
        }
        if (this.cachedResources == null) {
            this.cachedResources = new PseudoLocaleResources(this, super.getResources());
        }
        return this.cachedResources;
    }

    public Object getSystemService(String name) {
        // Callers get the download manager from getSystemService("ouya_app_download_manager"); it
        // is null if asked before onCreate runs.
        if ("ouya_app_download_manager".equals(name)) {
            return this.downloadManager;
        }
        return super.getSystemService(name);
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Only for an expiring build whose device clock reads earlier than the fixed expiry date,
     * starts a TimeSyncThread with both calendars; otherwise nothing happens.
     */
    private void checkExpiry() {
        if (ApiSession.getInstance().isExpiringBuild()) {
            Calendar currentCalendar = Calendar.getInstance();
            GregorianCalendar expiryCalendar = new GregorianCalendar(2014, 9, 20);
            if (currentCalendar.before(expiryCalendar)) {
                new TimeSyncThread(this, expiryCalendar, currentCalendar).start();
            }
        }
    }

    /**
     * One-time migration keyed by shared_prefs_init_version: a missing or 0 value means it has not
     * run; double_tap is set true if last_update_notes_version exists, and the version is saved as
     * 1 so later launches skip it.
     */
    private void upgradeSharedPrefs() {
        SharedPreferences launcherPrefs = getSharedPreferences("launcher_prefs", 0);
        int currentVersion = launcherPrefs.getInt("shared_prefs_init_version", 0);
        if (currentVersion < 1) {
            Log.d("OUYALauncher", "Upgrading shared prefs from version " + currentVersion + " to 1");
            SharedPreferences.Editor editor = launcherPrefs.edit();
            if (currentVersion < 1) {
                if (launcherPrefs.contains("last_update_notes_version")) {
                    Log.d("OUYALauncher", "Initializing 'double tap' to true");
                    editor.putBoolean("double_tap", true);
                }
                editor.putInt("shared_prefs_init_version", 1);
            }
            editor.apply();
        }
    }
}
