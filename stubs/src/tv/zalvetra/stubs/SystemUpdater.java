// Stand-in for the framework app's SystemUpdaterService (tv.zalvetra/tv.zalvetra.systemupdater.SystemUpdaterService): the update list from stubs/data/updates.json (-Dupdates: another file there).
package tv.zalvetra.stubs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.util.SystemUpdateUtils;
import tv.zalvetra.console.util.UpdatePreferencesUris;
import tv.zalvetra.systemupdater.SystemUpdaterStub;
import tv.zalvetra.systemupdater.UpdateInformationListener;

/**
 * scheduleUpdate answers on its own thread, a moment later, with onMessage({"result":[...]}) where each
 * entry's url and changes point at the loopback server ("installed" is the device's firmware version, which the host sets). applyUpdateFile records the file (the device would reboot
 * into it) and answers whether it exists. An entry marked "fetched" is an update it fetched without
 * asking: it is left out of the answer and, at the first request, its file goes to the cache partition
 * (its MD5 and name into the updater's record) and the launcher's AutoUpdateActivity is started.
 */
public class SystemUpdater extends SystemUpdaterStub {
    private final List<String> applied = new ArrayList<String>();
    private final Context context;
    private boolean autoUpdateStarted;

    public SystemUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean applyUpdateFile(String path) {
        synchronized (applied) {
            applied.add(path);
        }
        Log.i("StubSystemUpdater", "applying " + path);
        return new File(path).isFile();
    }

    public List<String> applied() {
        synchronized (applied) {
            return new ArrayList<String>(applied);
        }
    }

    @Override
    public void scheduleUpdate(boolean forceFullUpdate, boolean forceApplicationLogUpdate, final UpdateInformationListener listener) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    JSONObject data = StubData.json(System.getProperty("updates", "updates.json"));
                    JSONArray result = data.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject u = result.getJSONObject(i);
                        if (u.optBoolean("fetched")) {
                            waiting(u);
                            result.remove(i--);
                            continue;
                        }
                        for (String key : new String[] {"url", "changes"}) {
                            if (u.optString(key).startsWith("/")) {
                                u.put(key, StubData.serverUrl() + u.optString(key));
                            }
                        }
                    }
                    listener.onMessage(data.toString());
                } catch (JSONException | IOException e) {
                    try {
                        listener.onStatusChanged(1, e.getMessage(), null);
                    } catch (RemoteException ignored) {
                        // the caller is gone
                    }
                } catch (RemoteException e) {
                    Log.w("StubSystemUpdater", "listener gone", e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "stub-system-updater");
        t.setDaemon(true);
        t.start();
    }

    /** The update fetched without asking waits on the cache partition; the launcher is asked, once, to apply it. */
    private synchronized void waiting(JSONObject u) throws IOException {
        if (autoUpdateStarted) {
            return;
        }
        autoUpdateStarted = true;
        Files.copy(StubData.file("web" + u.optString("url")).toPath(), new File(SystemUpdateUtils.cachedFile + ".partial").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ContentValues record = new ContentValues();
        record.put("downloading_version", u.optString("filename"));
        record.put("download_md5", u.optString("md5sum"));
        if (context.getContentResolver().update(UpdatePreferencesUris.PREFERENCES_URI, record, null, null) == 0) {
            context.getContentResolver().insert(UpdatePreferencesUris.PREFERENCES_URI, record);
        }
        context.startActivity(new Intent().setClassName(context, "tv.zalvetra.systemupdater.AutoUpdateActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
