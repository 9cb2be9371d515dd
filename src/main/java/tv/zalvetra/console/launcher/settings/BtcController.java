/*
 * Decides, on console hardware, which of two configured integer values the wifi.btc system
 * property should hold, and broadcasts a keep-alive flag for the foreground package. init builds
 * the single instance, which requests the input-device profile proxy, loads the keep-alive package
 * list, applies the no-package case and registers a Bluetooth receiver. Each later
 * applyPreferredPackage call sends the keep-alive broadcast, then runs shouldUseLauncher, whose
 * answer picks the launcher or app value. That check reads the shared keep-alive list, the
 * BTC_PREFS preferences, Ethernet state and the proxy's connected count, so loadKeepAlivePackages
 * must run before any apply.
 */
package tv.zalvetra.console.launcher.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.launcher.LauncherApplication;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.SystemProperties;

public class BtcController
{
    /**
     * Null until init runs; getInstance hands back whatever init last stored.
     */
    private static BtcController instance = null;

    /**
     * The connected-device count of this profile listener decides hasExtraConnections when no
     * package is given.
     */
    private BtcProfileListener profileListener = new BtcProfileListener(this);
    /**
     * Last package passed to applyPreferredPackage; null after reload.
     */
    String currentPackage;

    /**
     * Static and swapped for a new list on every loadKeepAlivePackages call, so a reload drops the
     * previous entries.
     */
    private static List keepAlivePackages;
    private SettingsListener listener;
    private LauncherApplication launcherApp;

    public static BtcController getInstance()
    {
        return instance;
    }

    public static void init(Context context)
    {
        // The application context is passed so the constructor's cast to LauncherApplication holds
        // and no activity is retained.
        instance = new BtcController(context.getApplicationContext());
    }

    private BtcController(Context context)
    {
        launcherApp = (LauncherApplication)context;

        // Off console hardware nothing is set up: no profile proxy, no list load and no receiver.
        if (!ApiSession.getInstance().isConsoleHardware())
        {
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 4 is the input device profile
        bluetoothAdapter.getProfileProxy(context, profileListener, 4);

        // Fills keepAlivePackages before the first apply, which both sendKeepAlive and
        // shouldUseLauncher read.
        reload();

        // Registered on the application context for bond-state and ACL connect/disconnect
        // broadcasts, with this controller handed to the receiver.
        BtcReceiver btcReceiver = new BtcReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(btcReceiver, intentFilter);
    }

    public void reload()
    {
        // The list is reloaded first, then the null-package case is applied.
        loadKeepAlivePackages();
        applyPreferredPackage(null);
    }

    public void applyPreferredPackage(String packageName)
    {
        if (!ApiSession.getInstance().isConsoleHardware())
        {
            return;
        }

        // The keep-alive broadcast goes out on every call, even when wifi.btc ends up unchanged.
        sendKeepAlive(packageName);

        currentPackage = packageName;

        int btcParameters;
        if (shouldUseLauncher(packageName))
        {
            btcParameters = ConfigManager.getBtcParamsLauncher();
        }
        else
        {
            btcParameters = ConfigManager.getBtcParamsApp();
        }

        // A missing property reads as "0". A request goes out only when the value differs: if the
        // chosen value is 3 and the property reads "7", a broadcast with value "3" is sent; if it
        // already reads "3", nothing is sent.
        int currentBtcParameters = Integer.valueOf(SystemProperties.get("wifi.btc", "0"));
        if (currentBtcParameters != btcParameters)
        {
            Log.d("BtcController", "Setting wifi.btc to " + btcParameters);
            // The property is not written here; a broadcast asks a receiver elsewhere to set it,
            // passing name and value as string extras.
            Intent setProp = new Intent("tv.zalvetra.sysprops.ACTION_SET_PROPERTY");
            setProp.putExtra("name", "wifi.btc");
            setProp.putExtra("value", Integer.toString(btcParameters));
            launcherApp.sendBroadcast(setProp);
        }
    }

    private void sendKeepAlive(String packageName)
    {
        // True only when keep-alive is enabled and the package is listed; a null package gives
        // false.
        boolean keepAlive = isKeepAliveEnabled() && keepAlivePackages.contains(packageName);
        Intent keepAliveIntent = new Intent("tv.zalvetra.controller.action.KEEP_ALIVE");
        keepAliveIntent.putExtra("KEEP_ALIVE", keepAlive);
        launcherApp.sendBroadcast(keepAliveIntent);
    }

    public void loadKeepAlivePackages()
    {
        keepAlivePackages = new ArrayList();
        // Reads a Java system property, not the Android one used elsewhere, keyed by the enum
        // constant's name.
        String keepAlivePackageList = System.getProperty(ConfigKey.BTC_LAUNCHER_PACKAGES.name(), null);
        if (keepAlivePackageList == null)
        {
            // Default list, used only when the property is unset.
            keepAlivePackages.add("tv.zalvetra.xbmc");
            keepAlivePackages.add("tunein.player");
            keepAlivePackages.add("tv.twitch.android.viewer");
            keepAlivePackages.add("com.plexapp.android");
            keepAlivePackages.add("tv.zalvetra.bbciplayer");
            keepAlivePackages.add("tv.zalvetra.hulu");
            keepAlivePackages.add("tv.zalvetra.minecrafttv");
            keepAlivePackages.add("tv.zalvetra.ouyabrowser");
            keepAlivePackages.add("tv.zalvetra.pandora");
            keepAlivePackages.add("tv.zalvetra.visiomgo");
            keepAlivePackages.add("tv.zalvetra.youtube");
            keepAlivePackages.add("tv.zalvetra.tubitv");
        }
        else
        {
            // Entries are split on commas without trimming, so "a, b" stores " b", and an empty
            // property stores one empty entry.
            for (String item : keepAlivePackageList.split(","))
            {
                keepAlivePackages.add(item);
            }
        }
    }

    private boolean shouldUseLauncher(String packageName)
    {
        // Checks run in a fixed order and the first match wins: Ethernet, prefer game, prefer
        // launcher, keep-alive list, then the null-package test. A listed package on Ethernet
        // therefore still gets false.
        if (isEthernetConnected())
        {
            return false;
        }

        // Mode override to always prefer the game
        if (isPreferGame())
        {
            return false;
        }

        // Mode override to always prefer the launcher
        if (isPreferLauncher())
        {
            return true;
        }

        // Exception if in keep alive list
        if (keepAlivePackages.contains(packageName))
        {
            return true;
        }

        if (packageName == null)
        {
            // With no package, two or more connected input devices select the app value and may
            // raise the first-boot dialog; zero or one selects the launcher value.
            if (hasExtraConnections())
            {
                Log.d("BtcController", "Extra BT connections found");
                showFirstBootMessage();
                return false;
            }
            else
            {
                Log.d("BtcController", "No extra BT connections");
                return true;
            }
        }

        // Any non-null package that reaches here, meaning it is unlisted and has no override, uses
        // the app value.
        return false;
    }

    private void showFirstBootMessage()
    {
        // Shown at most once per ro.runtime.firstboot value: the value is stored before the dialog
        // opens. On a fresh install the stored "" differs from the read value, so the dialog
        // appears once. It is skipped when hidden or when no activity is current.
        if (!isMessageHidden() && launcherApp.getCurrentActivity() != null)
        {
            String firstboot = SystemProperties.get("ro.runtime.firstboot", "X");
            if (!firstboot.equals(getPrefs().getString("DISPLAYED_MESSAGE_TIME", "")))
            {
                getPrefs().edit().putString("DISPLAYED_MESSAGE_TIME", firstboot).apply();
                BtcSettingsDialog btcDialog = new BtcSettingsDialog(this);
                btcDialog.show(launcherApp.getCurrentActivity().getFragmentManager(), "dialog");
            }
        }
    }

    private boolean hasExtraConnections()
    {
        // Strictly more than one connection counts as extra.
        return (profileListener.getConnectedCount() > 1);
    }

    public boolean isPreferLauncher()
    {
        // Both mode checks compare the one PREFERRED_MODE key, so at most one is true; an unset
        // key gives neither override.
        return getPrefs().getString("PREFERRED_MODE", "").equals(BtcPreference.BTC_PREFER_LAUNCHER.name());
    }

    public boolean isPreferGame()
    {
        return getPrefs().getString("PREFERRED_MODE", "").equals(BtcPreference.BTC_PREFER_GAME.name());
    }

    public void setPreferredMode(BtcPreference btcPref)
    {
        getPrefs().edit().putString("PREFERRED_MODE", btcPref.name()).apply();
    }

    public boolean isMessageHidden()
    {
        return getPrefs().getBoolean("HIDE_MESSAGE", false);
    }

    public void setMessageHidden(boolean hide)
    {
        // Written with commit, unlike the other setters, so the listener is notified after a
        // synchronous write.
        getPrefs().edit().putBoolean("HIDE_MESSAGE", hide).commit();
        if (listener != null)
        {
            listener.onChanged();
        }
    }

    public boolean isKeepAliveEnabled()
    {
        // Keep-alive defaults to enabled when never set.
        return getPrefs().getBoolean("KEEP_ALIVE_ENABLED", true);
    }

    public void setKeepAliveEnabled(boolean enabled)
    {
        getPrefs().edit().putBoolean("KEEP_ALIVE_ENABLED", enabled).apply();
    }

    private SharedPreferences getPrefs()
    {
        // Mode 0 is Context.MODE_PRIVATE; every preference here lives in the BTC_PREFS file.
        return launcherApp.getSharedPreferences("BTC_PREFS", 0);
    }

    private boolean isEthernetConnected()
    {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager)launcherApp.getSystemService("connectivity");
        NetworkInfo ethernetNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        // A device with no Ethernet network info counts as not connected.
        return ethernetNetworkInfo != null && ethernetNetworkInfo.isConnected();
    }

    public void setListener(SettingsListener settingslistener)
    {
        // Holds a single listener; a later call replaces it.
        listener = settingslistener;
    }
}
