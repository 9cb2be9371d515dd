// Stand-in for the console device around the launcher: installs the outside programs' stand-ins (stubs/src) into a Robolectric application.
package tv.zalvetra.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.IOException;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import tv.zalvetra.notificationtracker.NotificationTracker;
import tv.zalvetra.stubs.AccountValues;
import tv.zalvetra.stubs.AttractLoop;
import tv.zalvetra.stubs.Catalogue;
import tv.zalvetra.stubs.CommunityContent;
import tv.zalvetra.stubs.Downloader;
import tv.zalvetra.stubs.Favorites;
import tv.zalvetra.stubs.Notifications;
import tv.zalvetra.stubs.Providers;
import tv.zalvetra.stubs.StoreService;
import tv.zalvetra.stubs.StubData;
import tv.zalvetra.stubs.SystemUpdater;
import tv.zalvetra.stubs.UserService;
import tv.zalvetra.stubs.WebServer;

/**
 * What a console has besides the launcher: the loopback server (the config keys point at it), the
 * framework app's providers, bound services and receivers, the setup, installer and package-manager
 * packages, and the signed-in account of stubs/data/account.json. Call install before the launcher's
 * Application.onCreate (HostApplication does) or at the start of a test.
 */
public final class Host {
    public static final String FRAMEWORK = "tv.zalvetra";
    public static final String ACCOUNT_TYPE = "tv.zalvetra.account.v1";

    public static String serverUrl;
    public static StoreService store;
    public static UserService users;
    public static AccountValues accountValues;
    public static SystemUpdater updater;
    public static Favorites favorites;
    public static Notifications notifications;
    public static CommunityContent communityContent;
    private static Application installedIn;

    private Host() {
    }

    /** Points the config keys and the TLS trust at the loopback server, starting it once. */
    public static synchronized String startServer() {
        if (serverUrl == null) {
            System.setProperty("javax.net.ssl.trustStore", StubData.file("tls/trust.jks").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
            try {
                serverUrl = WebServer.launch();
            } catch (IOException e) {
                throw new IllegalStateException("loopback server", e);
            }
        }
        System.setProperty("OUYA_SERVER_URL", serverUrl);
        System.setProperty("OUYA_STATUS_SERVER_URL", serverUrl + "/api/v1/status");
        System.setProperty("UPDATE_TEXT_URL", serverUrl + "/update_strings.txt");
        System.setProperty("SYSTEM_MESSAGE_URL", serverUrl + "/system_message.txt");
        return serverUrl;
    }

    public static synchronized void install(Application app) {
        if (installedIn == app) {
            return;
        }
        installedIn = app;
        FreshProcess.start();
        // install-time permissions: the console grants what the launcher's manifest asks for
        try {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                shadowOf(app).grantPermissions(requested);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        startServer();
        // the app's own services bind as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        Settings.Secure.putString(app.getContentResolver(), "wifi_watchdog_walled_garden_url", serverUrl + "/generate_204");
        // the firmware this console runs
        ShadowSystemProperties.override("ro.ouya.version", StubData.json("updates.json").optString("installed"));
        // its serial number, the console id
        ShadowSystemProperties.override("ro.serialno", "ZV1000000042");
        // its Wi-Fi is up; its DHCP record gives loopback (the development screen shows it), its link the network's address (ConsoleWifi)
        ShadowSystemProperties.override("init.svc.dhcpcd_wlan0", "running");
        ShadowSystemProperties.override("dhcp.wlan0.ipaddress", "127.0.0.1");
        // the networks in its Wi-Fi's reach, from stubs/data/wifi.json; -Dwifi.none=true: none, and a scan
        // ends at once (Robolectric sends the scan-results broadcast only when there are results)
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        org.json.JSONArray networks = StubData.json("wifi.json").optJSONArray("networks");
        java.util.List<android.net.wifi.ScanResult> inReach = new java.util.ArrayList<android.net.wifi.ScanResult>();
        for (int i = 0; i < networks.length() && !Boolean.getBoolean("wifi.none"); i++) {
            JSONObject n = networks.optJSONObject(i);
            inReach.add(ShadowScanResult.newInstance(n.optString("ssid"), n.optString("bssid"), n.optString("security"), n.optInt("level"), n.optInt("frequency")));
        }
        shadowOf(wifi).setScanResults(inReach);
        shadowOf(wifi).setStartScanSucceeds(!inReach.isEmpty());
        // it was set up on the one marked joined, and is on it (the launcher has no saved configuration of it)
        for (int i = 0; i < inReach.size(); i++) {
            if (networks.optJSONObject(i).optBoolean("joined")) {
                android.net.wifi.WifiConfiguration setUp = new android.net.wifi.WifiConfiguration();
                setUp.SSID = "\"" + inReach.get(i).SSID + "\"";
                setUp.preSharedKey = "\"" + networks.optJSONObject(i).optString("password") + "\"";
                ((ConsoleWifi) org.robolectric.shadow.api.Shadow.extract(wifi)).join(setUp);
            }
        }
        // its disks: 8 GB internal storage (4 GB free); -Dcard=true: the card is in; -Ddisks.full: no room on either
        int full = Boolean.getBoolean("disks.full") ? 0 : 1;
        // A real StatFs reads the file system on each query, but these figures are fixed when
        // registered, so free space stays as set here however much the launcher writes or
        // downloads.
        ShadowStatFs.registerStats(android.os.OuyaEnvironment.getInternalStorageDirectory(), 2097152, 1048576 * full, 1048576 * full);
        if (Boolean.getBoolean("card")) {
            insertCard();
        }
        // the data partition (4 GB free), which the upload page reports
        ShadowStatFs.registerStats("/data", 2097152, 1048576, 1048576);

        Robolectric.buildContentProvider(Providers.AppVersions.class).create(Providers.AppVersions.AUTHORITY);
        Robolectric.buildContentProvider(Providers.Downloads.class).create(Providers.Downloads.AUTHORITY);
        Robolectric.buildContentProvider(Providers.Metrics.class).create(Providers.Metrics.AUTHORITY);
        Robolectric.buildContentProvider(Providers.UpdaterPreferences.class).create(Providers.UpdaterPreferences.AUTHORITY);
        Robolectric.buildContentProvider(Providers.OobeStatus.class).create(Providers.OobeStatus.AUTHORITY);
        Robolectric.buildContentProvider(Providers.Settings.class).create(Providers.Settings.AUTHORITY);
        Robolectric.buildContentProvider(Providers.ControllerData.class).create(Providers.ControllerData.AUTHORITY);
        Downloader.get(app);

        // the console has been set up (-Dprovisioned=0: a console not yet set up)
        ContentValues provisioned = new ContentValues();
        provisioned.put("device_provisioned", Integer.getInteger("provisioned", 1));
        app.getContentResolver().update(Uri.parse("content://" + Providers.OobeStatus.AUTHORITY + "/values/status"), provisioned, null, null);

        ShadowApplication shadowApp = shadowOf(app);
        Catalogue.reset();
        store = new StoreService();
        users = new UserService(app);
        accountValues = new AccountValues();
        updater = new SystemUpdater(app);
        // one mapping per component: setComponentNameAndServiceForBindService keeps only the last one for every bind
        bindTo(shadowApp, "tv.zalvetra.console.service.store.StoreService", store);
        bindTo(shadowApp, "tv.zalvetra.console.service.user.UserService", users);
        bindTo(shadowApp, "tv.zalvetra.accountmanager.AccountService", accountValues);
        bindTo(shadowApp, "tv.zalvetra.systemupdater.SystemUpdaterService", updater);
        communityContent = new CommunityContent();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent("tv.zalvetra.service.COMMUNITY_CONTENT"),
                new ComponentName(FRAMEWORK, "tv.zalvetra.console.service.content.CommunityContentService"), communityContent);

        // the console's Bluetooth input-device profile (4), with no controller connected over it
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setProfileProxy(4, (android.bluetooth.BluetoothProfile) java.lang.reflect.Proxy.newProxyInstance(
                Host.class.getClassLoader(), new Class<?>[] {android.bluetooth.BluetoothProfile.class}, new java.lang.reflect.InvocationHandler() {
                    // Unlike a real input-device profile, this proxy answers every call the same
                    // way whatever its arguments: a List-returning method gives a new empty list,
                    // an int-returning method 0, and anything else null, so no device ever shows
                    // as connected.
                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) {
                        if (m.getReturnType() == java.util.List.class) {
                            return new java.util.ArrayList<Object>();
                        }
                        return m.getReturnType() == int.class ? Integer.valueOf(0) : null; // STATE_DISCONNECTED
                    }
                }));

        favorites = new Favorites();
        app.registerReceiver(favorites, favorites.filter());
        app.registerReceiver(new SysPropsSetter(), SysPropsSetter.filter());
        notifications = new Notifications();
        addSystemService("notification tracker", NotificationTracker.class, notifications);

        // the other programs of the console
        addPackage(app, FRAMEWORK, "Console services");
        addPackage(app, "tv.zalvetra.oobe", "Setup");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("tv.zalvetra.oobe", "tv.zalvetra.oobe.OOBEController"));
        // the platform's settings screens (system settings' Advanced and Storage items)
        addPackage(app, "com.android.settings", "Settings");
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        android.content.IntentFilter settingsFilter = new android.content.IntentFilter(Settings.ACTION_SETTINGS);
        settingsFilter.addAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        settingsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, settingsFilter);
        addPackage(app, "tv.zalvetra.packagemanager", "Package manager");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(
                new ComponentName("tv.zalvetra.packagemanager", "tv.zalvetra.packagemanager.PackageManagerService"));
        addPackage(app, "tv.zalvetra.oe.installer", "Installer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(
                new ComponentName("tv.zalvetra.oe.installer", "tv.zalvetra.oe.installer.PackageManagerService"));

        // the signed-in account
        JSONObject account = StubData.json("account.json");
        Account a = new Account(account.optString("username"), ACCOUNT_TYPE);
        shadowOf(AccountManager.get(app)).addAccount(a);
        AccountManager.get(app).setPassword(a, account.optString("password"));
        // the framework's authenticator of this account type, holding the account's session token
        shadowOf(AccountManager.get(app)).addAuthenticator(ACCOUNT_TYPE);
        AccountManager.get(app).setAuthToken(a, ACCOUNT_TYPE, "session-" + account.optString("uuid"));
    }

    /** Puts a 16 GB card (12 GB free, none with -Ddisks.full) in: mounted, removable, not emulated (Robolectric's default). */
    public static void insertCard() {
        int full = Boolean.getBoolean("disks.full") ? 0 : 1;
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(android.os.Environment.getExternalStorageDirectory(), true);
        // As with the internal disk, the card's figures are fixed when registered and do not
        // shrink as files are written to it.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 4194304, 3145728 * full, 3145728 * full);
    }

    /** A system service of the console's firmware, found by every context's getSystemService(name). */
    static <T> void addSystemService(String name, Class<T> type, T service) {
        try {
            Class<?> fetcher = Class.forName("android.app.SystemServiceRegistry$ServiceFetcher");
            java.lang.reflect.Method register = Class.forName("android.app.SystemServiceRegistry")
                    .getDeclaredMethod("registerService", String.class, Class.class, fetcher);
            register.setAccessible(true);
            register.invoke(null, name, type, android.app.ConsoleSystemService.fetcher(service));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("system service " + name, e);
        }
    }

    private static void bindTo(ShadowApplication shadowApp, String className, android.os.IBinder binder) {
        ComponentName cn = new ComponentName(FRAMEWORK, className);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, binder);
    }

    static void addPackage(Application app, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Stand-in programs reached by startService: the download service, the package managers and the attract loop. */
    public static boolean startService(Application app, Intent intent) {
        ComponentName cn = intent.getComponent();
        String pkg = cn != null ? cn.getPackageName() : intent.getPackage();
        if ("tv.zalvetra.service.action.ATTRACT_LOOP_START".equals(intent.getAction())) {
            AttractLoop.get(app).start();
            return true;
        }
        if (cn != null && cn.getClassName().equals("tv.zalvetra.provider.app.download.AppDownloadService")) {
            Downloader.get(app).handle(intent);
            return true;
        }
        if ("tv.zalvetra.packagemanager".equals(pkg) || "tv.zalvetra.oe.installer".equals(pkg)) {
            PackageManagerStandIn.get(app).handle(intent);
            return true;
        }
        return false;
    }
}
