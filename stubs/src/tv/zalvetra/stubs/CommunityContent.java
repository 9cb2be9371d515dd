// Stand-in for the framework app's community content service (action tv.zalvetra.service.COMMUNITY_CONTENT): mods from stubs/data/mods.json, downloads from loopback, installed state kept.
package tv.zalvetra.stubs;

import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.OuyaModScreenshot;
import tv.zalvetra.console.internal.OuyaContentServiceStub;
import tv.zalvetra.console.internal.PublishListener;
import tv.zalvetra.console.internal.ScreenshotAddListener;
import tv.zalvetra.console.internal.SearchListener;
import tv.zalvetra.console.internal.UnpublishListener;

/**
 * A mod's game is its "developer" field (as OuyaMod.getGamePackage reads it). A "withdrawn" mod is one the
 * store no longer offers: searches leave it out, the installed lists keep it. Calls the launcher
 * makes: search, fetch, installed lists, download (with status in percent), delete, flag. Publishing
 * and the other calls of the interface answer "not available".
 */
public class CommunityContent extends OuyaContentServiceStub {
    private final Map<String, JSONObject> mods = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Integer> progress = new LinkedHashMap<String, Integer>();
    private final List<String> installed = new ArrayList<String>();
    private final List<String> flagged = new ArrayList<String>();

    public CommunityContent() {
        JSONArray list = StubData.json("mods.json").optJSONArray("mods");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            mods.put(m.optString("uuid"), m);
            if (m.optBoolean("installed")) {
                installed.add(m.optString("uuid"));
            }
        }
    }

    private synchronized OuyaMod mod(JSONObject m) {
        Parcel p = Parcel.obtain();
        try {
            String icon = m.optString("icon", null);
            p.writeInt(3);
            p.writeString(m.optString("title"));
            p.writeString(m.optString("game"));
            p.writeString(icon != null && icon.startsWith("/") ? StubData.serverUrl() + icon : icon);
            p.writeString(m.optString("category", null));
            p.writeStringList(strings(m.optJSONArray("tags")));
            p.writeString(m.optString("description"));
            p.writeString(m.optString("uuid"));
            p.writeInt(m.optInt("minPlayers", -1));
            p.writeInt(m.optInt("maxPlayers", -1));
            p.writeInt(m.optInt("ratingCount"));
            p.writeFloat((float) m.optDouble("averageRating", 0));
            p.writeFloat(-1);
            p.writeByte((byte) (installed.contains(m.optString("uuid")) ? 1 : 0));
            p.writeByte((byte) (m.optBoolean("featured") ? 1 : 0));
            p.writeParcelableArray(new OuyaModScreenshot[0], 0);
            p.writeStringList(strings(m.optJSONArray("categories")));
            p.writeParcelableArray(new OuyaMod[0], 0);
            p.writeString(m.optString("website", null));
            p.writeString(null);
            p.writeLong(m.optLong("updated"));
            p.writeString(StubData.serverUrl() + "/" + m.optString("file"));
            Integer pct = progress.get(m.optString("uuid"));
            p.writeByte((byte) (pct != null ? 1 : 0));
            if (pct != null) {
                p.writeLong(pct.longValue());
            }
            p.writeByte((byte) 0);
            p.writeString(m.optString("summary", null));
            p.writeInt(m.optInt("revision"));
            p.setDataPosition(0);
            return (OuyaMod) OuyaMod.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    private static ArrayList<String> strings(JSONArray a) {
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    private synchronized List<OuyaMod> select(String game, String query, boolean installedOnly) {
        List<OuyaMod> out = new ArrayList<OuyaMod>();
        for (JSONObject m : mods.values()) {
            boolean isInstalled = installed.contains(m.optString("uuid"));
            String text = (m.optString("title") + " " + m.optString("description") + " " + m.optString("tags") + " " + m.optString("game")).toLowerCase(Locale.US);
            if ((game == null || game.equals(m.optString("game"))) && (query == null || text.contains(query.toLowerCase(Locale.US)))
                    && (!installedOnly || isInstalled) && (installedOnly || !m.optBoolean("withdrawn"))) {
                out.add(mod(m));
            }
        }
        return out;
    }

    @Override
    public void searchMods(String query, String sort, String tags, int offset, int limit, SearchListener listener) throws RemoteException {
        searchModsWithFlags(query, sort, tags, offset, limit, listener, 0);
    }

    /** tags names the game whose mods are wanted (or null for all); offset/limit page the matches. */
    @Override
    public void searchModsWithFlags(String query, String sort, String tags, int offset, int limit, SearchListener listener, int flags)
            throws RemoteException {
        List<OuyaMod> all = select(tags, query == null || query.isEmpty() ? null : query, false);
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
        listener.onSearchResults(new ArrayList<OuyaMod>(all.subList(from, to)), all.size());
    }

    @Override
    public void fetchMod(String key, String owner, SearchListener listener) throws RemoteException {
        fetchModWithFlags(key, owner, listener, 0);
    }

    /** By uuid (key), or without one the first mod matching owner as a query. */
    @Override
    public void fetchModWithFlags(String key, String owner, SearchListener listener, int flags) throws RemoteException {
        JSONObject m;
        synchronized (this) {
            // the launcher names the mod's uuid as key, or (game package, uuid) as key and owner
            m = key != null && mods.containsKey(key) ? mods.get(key) : mods.get(owner);
        }
        List<OuyaMod> found = new ArrayList<OuyaMod>();
        if (m != null) {
            found.add(mod(m));
        } else if (key == null && owner != null) {
            List<OuyaMod> hits = select(null, owner, false);
            if (!hits.isEmpty()) {
                found.add(hits.get(0));
            }
        }
        if (found.isEmpty()) {
            listener.onSearchError(404, "No such mod");
        } else {
            listener.onSearchResults(found, 1);
        }
    }

    @Override
    public List getAllMods() {
        return select(null, null, false);
    }

    /** Installed mods (type 2). */
    @Override
    public List getModsByType(int type) {
        return select(null, null, type == 2);
    }

    @Override
    public List getModsForCategory(String category) {
        return select(category, null, true);
    }

    /** The installed mods of a game. */
    @Override
    public List getModsForCategoryPage(String category, int page) {
        return select(category, null, true);
    }

    @Override
    public OuyaMod getModByKey(String key, String owner) {
        return getModByKeyVersion(key, owner, 0);
    }

    /** An installed mod by uuid, or null. */
    @Override
    public synchronized OuyaMod getModByKeyVersion(String key, String owner, int version) {
        String uuid = mods.containsKey(key) ? key : owner;
        JSONObject m = mods.get(uuid);
        return m != null && installed.contains(uuid) ? mod(m) : null;
    }

    @Override
    public OuyaMod getModById(int id) {
        return null;
    }

    @Override
    public OuyaMod getCurrentMod() {
        return null;
    }

    @Override
    public long downloadMod(final OuyaMod ouyaMod) {
        final String uuid = ouyaMod.getUuid();
        final JSONObject m;
        synchronized (this) {
            m = mods.get(uuid);
            if (m == null || progress.containsKey(uuid)) {
                return 0;
            }
            progress.put(uuid, 0);
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                try {
                    InputStream in = new URL(StubData.serverUrl() + "/" + m.optString("file")).openStream();
                    try {
                        while (in.read(new byte[8192]) > 0) {
                            // the mod's file is kept by the service; only its arrival matters here
                        }
                        ok = true;
                    } finally {
                        in.close();
                    }
                } catch (java.io.IOException e) {
                    ok = false;
                }
                synchronized (CommunityContent.this) {
                    progress.remove(uuid);
                    if (ok && !installed.contains(uuid)) {
                        installed.add(uuid);
                    }
                }
            }
        }, "stub-mod-download");
        t.setDaemon(true);
        t.start();
        return mods.size() + installed.size() + 1;
    }

    /** Percent downloaded (0-100), 101 once installed (the launcher reads above 100 as done), -1 when neither. */
    @Override
    public synchronized int getModStatus(OuyaMod ouyaMod) {
        Integer pct = progress.get(ouyaMod.getUuid());
        return pct != null ? pct.intValue() : installed.contains(ouyaMod.getUuid()) ? 101 : -1;
    }

    @Override
    public synchronized boolean isModInstalled(OuyaMod ouyaMod) {
        return installed.contains(ouyaMod.getUuid());
    }

    @Override
    public synchronized boolean deleteMod(OuyaMod ouyaMod) {
        return installed.remove(ouyaMod.getUuid());
    }

    @Override
    public synchronized void removeMod(OuyaMod ouyaMod) {
        installed.remove(ouyaMod.getUuid());
    }

    /** Removes every installed mod of a game. */
    @Override
    public synchronized void removeModByKey(String key) {
        for (JSONObject m : mods.values()) {
            if (key != null && key.equals(m.optString("game"))) {
                installed.remove(m.optString("uuid"));
            }
        }
    }

    @Override
    public synchronized void flagMod(OuyaMod ouyaMod) {
        flagged.add(ouyaMod.getUuid());
    }

    public synchronized List<String> flagged() {
        return new ArrayList<String>(flagged);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public Uri getModIconUri(OuyaMod ouyaMod, String name) {
        return null;
    }

    @Override
    public Uri getModUri(OuyaMod ouyaMod, String name) {
        return null;
    }

    @Override
    public Uri getModScreenshotUri(OuyaMod ouyaMod, String name) {
        return null;
    }

    /** The mod's screenshots (stubs/data/web/...) as file URIs the launcher opens. */
    @Override
    public synchronized Uri[] getModScreenshotUris(OuyaMod ouyaMod) {
        JSONObject m = mods.get(ouyaMod.getUuid());
        JSONArray shots = m == null ? null : m.optJSONArray("screenshots");
        Uri[] uris = new Uri[shots == null ? 0 : shots.length()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = Uri.fromFile(StubData.file("web/" + shots.optString(i)));
        }
        return uris;
    }

    @Override
    public void loadScreenshot(OuyaModScreenshot screenshot, ScreenshotAddListener listener) {
    }

    @Override
    public void pauseMod(OuyaMod ouyaMod) {
    }

    @Override
    public void resumeMod(OuyaMod ouyaMod) {
    }

    @Override
    public boolean publishMod(OuyaMod ouyaMod, String title, String description, PublishListener listener) {
        return false;
    }

    @Override
    public boolean unpublishMod(OuyaMod ouyaMod, UnpublishListener listener) {
        return false;
    }

    @Override
    public void setModField(OuyaMod ouyaMod, String value) {
    }

    @Override
    public void setModState(OuyaMod ouyaMod, String state) {
    }
}
