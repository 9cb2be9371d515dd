// Stand-in for the framework app's SystemUpdaterService (tv.zalvetra/tv.zalvetra.systemupdater.SystemUpdaterService): the update list from stubs/data/updates.json.
package tv.zalvetra.stubs;

import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.systemupdater.SystemUpdaterStub;
import tv.zalvetra.systemupdater.UpdateInformationListener;

/**
 * scheduleUpdate answers on its own thread, a moment later, with onMessage({"result":[...]}) where each
 * entry's url and changes point at the loopback server ("installed" is the device's firmware version, which the host sets). applyUpdateFile records the file (the device would reboot
 * into it) and answers whether it exists.
 */
public class SystemUpdater extends SystemUpdaterStub {
    private final List<String> applied = new ArrayList<String>();

    @Override
    public boolean applyUpdateFile(String path) {
        synchronized (applied) {
            applied.add(path);
        }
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
                    JSONObject data = StubData.json("updates.json");
                    JSONArray result = data.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject u = result.getJSONObject(i);
                        for (String key : new String[] {"url", "changes"}) {
                            if (u.optString(key).startsWith("/")) {
                                u.put(key, StubData.serverUrl() + u.optString(key));
                            }
                        }
                    }
                    listener.onMessage(data.toString());
                } catch (JSONException e) {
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
}
