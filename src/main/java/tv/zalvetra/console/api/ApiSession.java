/*
 * Keeps one process-wide session that holds the application context, the developer id and the
 * developer public key, and answers device and account questions from them. Device questions go to
 * the OuyaPlatform singleton, which fixes the console type once, so they never need init.
 * Readiness needs a context and a developer id, and the account check needs a context. The states
 * build on each other: isEnabled, isLoggedIn and their aliases each require the one before, so a
 * false isReady makes all of them false.
 */
package tv.zalvetra.console.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * The launcher's session with the console platform: the developer id and public key handed to
 * {@link #init(Context, Bundle)}, the kind of device, and whether a console account is present.
 * <ul>
 * <li>ready: init has run with a developer id;</li>
 * <li>signed in (enabled): ready on a supported device;</li>
 * <li>logged in (registered): signed in and an account of the console's type exists.</li>
 * </ul>
 */
public class ApiSession
{
    static final String ACCOUNT_TYPE = "tv.zalvetra.account.v1";

    private static ApiSession instance;

    private Context context;
    private String developerId;
    private byte[] developerPublicKey;

    public static synchronized ApiSession getInstance()
    {
        if (instance == null)
        {
            instance = new ApiSession();
        }
        return instance;
    }

    /**
     * Fills in the context only while none is set, so this never replaces one; init does replace
     * it. A null context leaves the session as it was.
     */
    public static ApiSession getInstance(Context context)
    {
        ApiSession session = getInstance();
        synchronized (session)
        {
            if (session.context == null && context != null)
            {
                session.context = context.getApplicationContext();
            }
        }
        return session;
    }

    /**
     * Takes the config keys "tv.zalvetra.developer_id" and "tv.zalvetra.developer_public_key".
     */
    public synchronized void init(Context context, Bundle config)
    {
        this.context = context.getApplicationContext();
        // A config without the developer id key gives a null id, which keeps isReady false; a null
        // config throws NullPointerException here, after the context has already been set.
        this.developerId = config.getString("tv.zalvetra.developer_id");
        this.developerPublicKey = config.getByteArray("tv.zalvetra.developer_public_key");
    }

    /**
     * OE (the launcher on a device other than the console hardware) is in use.
     */
    public static boolean isOeEnabled(Context context)
    {
        return !getInstance(context).isOuyaHardware();
    }

    public HardwareInfo getHardwareInfo()
    {
        // Builds a new HardwareInfo on each call from the type OuyaPlatform detected once; for
        // example ConsoleType.MOJO makes isSupported true.
        return new HardwareInfo(getConsoleType());
    }

    public HardwareInfo getDeviceInfo()
    {
        return getHardwareInfo();
    }

    public ConsoleType getConsoleType()
    {
        return OuyaPlatform.getInstance().getConsoleType();
    }

    public synchronized boolean isReady()
    {
        return context != null && developerId != null;
    }

    public boolean isEnabled()
    {
        return isReady() && isSupportedDevice();
    }

    public boolean isSignedIn()
    {
        return isEnabled();
    }

    public boolean isLoggedIn()
    {
        return isSignedIn() && hasAccount();
    }

    public boolean isRegistered()
    {
        return isLoggedIn();
    }

    private boolean hasAccount()
    {
        Context ctx;
        // The context is read under the lock, but AccountManager is queried outside it, so a slow
        // account lookup does not block the synchronized getters.
        synchronized (this)
        {
            ctx = context;
        }
        // With no context there is no AccountManager to ask, so the answer is false.
        return ctx != null && AccountManager.get(ctx).getAccountsByType(ACCOUNT_TYPE).length > 0;
    }

    public boolean isSupportedDevice()
    {
        return getHardwareInfo().isSupported();
    }

    public boolean isOuyaHardware()
    {
        return OuyaPlatform.getInstance().isOuya();
    }

    public boolean isOuyaConsole()
    {
        return isOuyaHardware();
    }

    public boolean isOuyaDevice()
    {
        return isOuyaHardware();
    }

    /** One of the supported consoles, the console hardware or another. */
    public boolean isConsole()
    {
        return isSupportedDevice();
    }

    public boolean isConsoleHardware()
    {
        return isOuyaHardware();
    }

    /** The console hardware installs through its own package manager. */
    public boolean usesPackageInstaller()
    {
        return isOuyaHardware();
    }

    public boolean isInstallEnabled()
    {
        return usesPackageInstaller();
    }

    /** Only the console hardware has the system updater. */
    public boolean usesSystemUpdater()
    {
        return isOuyaHardware();
    }

    /**
     * The console hardware is brought up to date by the system updater; anywhere else the OE
     * installer has to update the launcher.
     */
    public boolean isOeVersionCurrent()
    {
        return isOuyaHardware();
    }

    /** Builds other than user builds are prerelease builds, which expire. */
    public boolean isExpiringBuild()
    {
        // Build.TYPE is "user" on release builds; "userdebug" or "eng" makes this true.
        return !"user".equals(Build.TYPE);
    }
}
