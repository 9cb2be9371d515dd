// Stand-in for the store's web API: answers /api/v1/... requests from the catalogue in stubs/data/store/catalogue.json, keeping what is posted.
package tv.zalvetra.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apps (with versions, tags, products), bundles, pages (discover, home, tutorials), tag pages, tutorials,
 * surveys, release notes, messages and agreements. Pages name their tiles ("app:pkg", "bundle:id",
 * "tag:name", "tutorial:id", "recent") and are built into the store's tile/row form on each request.
 * Purchases are kept per package; none is made here (billing answers unpaid).
 */
public class Catalogue {
    /** Request failed: nothing at that path or with that id. */
    public static class NotFound extends Exception {
        /** The store's error code: 404, or 2005 for an app the store does not carry, 2041 for a mod it no longer has. */
        public final int code;

        public NotFound(String what) {
            this(what, 404);
        }

        public NotFound(String what, int code) {
            super(what);
            this.code = code;
        }
    }

    private static Catalogue instance;

    private final JSONObject data;
    private final Map<String, JSONObject> apps = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> bundles = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> tutorials = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Integer> userRatings = new LinkedHashMap<String, Integer>();
    private final Map<String, String> surveyAnswers = new HashMap<String, String>();
    private final Map<String, JSONObject> agreementAnswers = new HashMap<String, JSONObject>();
    private final Set<String> purchased = new LinkedHashSet<String>();
    private final JSONArray queue;

    private Catalogue(JSONObject data) {
        this.data = data;
        index(data.optJSONArray("apps"), "package", apps);
        index(data.optJSONArray("bundles"), "identifier", bundles);
        index(data.optJSONArray("tutorials"), "uuid", tutorials);
        JSONArray q = data.optJSONArray("queued_downloads");
        queue = q != null ? q : new JSONArray();
    }

    private static void index(JSONArray list, String key, Map<String, JSONObject> into) {
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                into.put(o.optString(key), o);
            }
        }
    }

    public static synchronized Catalogue get() {
        if (instance == null) {
            instance = new Catalogue(StubData.json("store/catalogue.json"));
        }
        return instance;
    }

    /** A console starting afresh: the next get() reads the catalogue file again. */
    public static synchronized void reset() {
        instance = null;
    }

    /** For a test's own call: marks a package or product as bought (nothing here ever does). */
    public synchronized void addPurchase(String packageName) {
        purchased.add(packageName);
    }

    /** For a test's own call: what the user queued on the website ({uuid, source, title, versionUuid}). */
    public synchronized void queueDownload(JSONObject item) {
        queue.put(item);
    }

    /** The web download queue as it stands. */
    public synchronized int queuedCount() {
        return queue.length();
    }

    public synchronized Map<String, Integer> ratings() {
        return new LinkedHashMap<String, Integer>(userRatings);
    }

    public synchronized Map<String, String> surveyAnswers() {
        return new HashMap<String, String>(surveyAnswers);
    }

    private static String url(String path) {
        return path != null && path.startsWith("/") ? StubData.serverUrl() + path : path;
    }

    private JSONObject app(String key) throws NotFound {
        JSONObject app = apps.get(key);
        if (app == null) {
            for (JSONObject a : apps.values()) {
                if (version(a, key) != null) {
                    return a;
                }
            }
            throw new NotFound("app " + key);
        }
        return app;
    }

    private static JSONObject version(JSONObject app, String uuid) {
        JSONArray versions = app.optJSONArray("versions");
        for (int i = 0; versions != null && i < versions.length(); i++) {
            if (uuid == null || uuid.equals(versions.optJSONObject(i).optString("uuid"))) {
                return versions.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject latest(JSONObject app) {
        JSONArray versions = app.optJSONArray("versions");
        return versions == null || versions.length() == 0 ? null : versions.optJSONObject(versions.length() - 1);
    }

    /** The data file of a package's version (for the download server), or null. */
    public synchronized String fileOf(String packageName, String versionUuid) {
        JSONObject app = apps.get(packageName);
        JSONObject v = app == null ? null : version(app, versionUuid);
        return v == null ? null : v.optString("file", null);
    }

    private static JSONObject rating(JSONObject app) throws JSONException {
        JSONObject r = app.optJSONObject("rating");
        return new JSONObject().put("average", r == null ? 0 : r.optDouble("average", 0)).put("count", r == null ? 0 : r.optInt("count", 0));
    }

    private JSONObject appTile(JSONObject app) throws JSONException {
        JSONObject tile = new JSONObject();
        tile.put("type", "app");
        tile.put("package", app.getString("package"));
        tile.put("title", app.optString("title"));
        tile.put("image", url(app.optString("image", null)));
        tile.put("contentRating", app.optString("contentRating", null));
        tile.put("premium", app.optBoolean("premium"));
        tile.put("inAppPurchases", app.optBoolean("inAppPurchases"));
        tile.put("url", "ouya://launcher/details?app=" + app.getString("package"));
        tile.put("rating", rating(app));
        if (app.has("promotedProduct")) {
            tile.put("promotedProduct", app.getJSONObject("promotedProduct"));
        }
        JSONObject v = latest(app);
        if (v != null) {
            tile.put("latestVersion", new JSONObject().put("uuid", v.optString("uuid")).put("versionNumber", v.optString("number"))
                    .put("apk", new JSONObject().put("md5sum", v.optString("md5sum", null))));
        }
        return tile;
    }

    private JSONObject tileOf(String ref) throws JSONException, NotFound {
        String kind = ref.contains(":") ? ref.substring(0, ref.indexOf(':')) : ref;
        String id = ref.substring(ref.indexOf(':') + 1);
        if ("app".equals(kind)) {
            return appTile(app(id));
        } else if ("tag".equals(kind)) {
            JSONObject tag = data.getJSONObject("tags").getJSONObject(id);
            return new JSONObject().put("type", "discover").put("title", tag.optString("title")).put("image", url(tag.optString("image", null)))
                    .put("url", "ouya://launcher/discover/" + id);
        } else if ("bundle".equals(kind) || "tutorial".equals(kind)) {
            JSONObject o = ("bundle".equals(kind) ? bundles : tutorials).get(id);
            if (o == null) {
                throw new NotFound(ref);
            }
            return new JSONObject().put("type", "details_page").put("uuid", id).put("package", id).put("title", o.optString("title"))
                    .put("image", url(o.optString("image", null))).put("contentRating", o.optString("contentRating", null))
                    .put("url", "ouya://launcher/details?page=" + id);
        } else if ("mod".equals(kind)) {
            return modTile(mod(id));
        } else if ("recent".equals(kind)) {
            return new JSONObject().put("type", "recent").put("title", "Recent");
        }
        throw new NotFound("tile " + ref);
    }

    /** A page in the store's form: {title, tiles:[...], rows:[{title, ranked, showPrice, tiles:[index...]}]}. */
    private JSONObject page(String name) throws JSONException, NotFound {
        JSONObject pages = data.getJSONObject("pages");
        JSONObject def = pages.optJSONObject(name);
        if (def == null && data.getJSONObject("tags").has(name)) {
            // a tag's page: one row of the apps that carry the tag
            JSONArray row = new JSONArray();
            for (JSONObject app : apps.values()) {
                JSONArray tags = app.optJSONArray("tags");
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    if (name.equals(tags.optString(i))) {
                        row.put("app:" + app.getString("package"));
                    }
                }
            }
            String title = data.getJSONObject("tags").getJSONObject(name).optString("title");
            def = new JSONObject().put("title", title).put("rows", new JSONArray().put(new JSONObject().put("title", title).put("tiles", row)));
        }
        if (def == null) {
            throw new NotFound("page " + name);
        }
        JSONArray tiles = new JSONArray();
        Map<String, Integer> indexOf = new HashMap<String, Integer>();
        JSONArray rows = new JSONArray();
        JSONArray rowDefs = def.getJSONArray("rows");
        for (int r = 0; r < rowDefs.length(); r++) {
            JSONObject rowDef = rowDefs.getJSONObject(r);
            JSONArray refs = rowDef.getJSONArray("tiles");
            JSONArray indices = new JSONArray();
            for (int t = 0; t < refs.length(); t++) {
                String ref = refs.getString(t);
                Integer index = indexOf.get(ref);
                if (index == null) {
                    index = tiles.length();
                    tiles.put(tileOf(ref));
                    indexOf.put(ref, index);
                }
                indices.put(index.intValue());
            }
            rows.put(new JSONObject().put("title", rowDef.optString("title")).put("ranked", rowDef.optBoolean("ranked"))
                    .put("showPrice", rowDef.optBoolean("showPrice")).put("tiles", indices));
        }
        return new JSONObject().put("title", def.optString("title")).put("tiles", tiles).put("rows", rows);
    }

    private JSONObject details(JSONObject request) throws JSONException, NotFound {
        if (request.has("app")) {
            String key = request.getString("app");
            if (bundles.containsKey(key)) {
                return bundleDetails(bundles.get(key));
            }
            JSONObject app;
            try {
                app = app(key);
            } catch (NotFound e) {
                throw new NotFound(e.getMessage(), 2005);
            }
            JSONObject v = version(app, key);
            return appDetails(app, v != null ? v : latest(app));
        } else if (request.has("page")) {
            String id = request.getString("page");
            if (bundles.containsKey(id)) {
                return bundleDetails(bundles.get(id));
            }
            JSONObject t = tutorials.get(id);
            if (t == null) {
                throw new NotFound("page " + id);
            }
            return new JSONObject().put("type", "details_page").put("title", t.optString("title")).put("description", t.optString("description"))
                    .put("mediaTiles", mediaTiles(t)).put("metaData", new JSONArray());
        } else if (request.has("developer")) {
            String dev = request.getString("developer");
            JSONArray list = new JSONArray();
            String name = null;
            for (JSONObject app : apps.values()) {
                JSONObject d = app.optJSONObject("developer");
                if (d != null && dev.equals(d.optString("uuid"))) {
                    list.put(appData(app));
                    name = d.optString("name");
                }
            }
            if (name == null) {
                throw new NotFound("developer " + dev);
            }
            // the page shows the developer's description and a button to the list of its games
            JSONArray buttons = new JSONArray().put(new JSONObject().put("text", "Games by " + name).put("url", "ouya://launcher/apps?developer=" + dev));
            return new JSONObject().put("type", "developer").put("title", name).put("description", data.getJSONObject("developers").optString(dev))
                    .put("buttons", buttons).put("apps", list).put("metaData", new JSONArray());
        } else if (request.has("community_content")) {
            return modDetails(request.getString("community_content"));
        }
        throw new NotFound("details");
    }

    /** A mod's page, from the mods the community content service holds (stubs/data/mods.json). */
    private JSONObject modDetails(String uuid) throws JSONException, NotFound {
        JSONObject m = mod(uuid);
        if (m.optBoolean("withdrawn")) {
            throw new NotFound("community content " + uuid, 2041);
        }
        return modTile(m).put("type", "community_content").put("description", m.optString("description")).put("revision", m.optInt("revision"))
                .put("metaData", new JSONArray());
    }

    private static JSONObject mod(String uuid) throws JSONException, NotFound {
        JSONArray mods = StubData.json("mods.json").getJSONArray("mods");
        for (int i = 0; i < mods.length(); i++) {
            if (uuid.equals(mods.getJSONObject(i).optString("uuid"))) {
                return mods.getJSONObject(i);
            }
        }
        throw new NotFound("community content " + uuid);
    }

    private JSONObject modTile(JSONObject m) throws JSONException {
        JSONObject game = apps.get(m.optString("game"));
        // the launcher's tiles read the mod's uuid as "identity"
        return new JSONObject().put("type", "communityContent").put("identity", m.optString("uuid")).put("title", m.optString("title"))
                .put("appPackage", m.optString("game")).put("gameTitle", game != null ? game.optString("title") : null)
                .put("url", "ouya://launcher/details?community_content=" + m.optString("uuid"))
                .put("rating", new JSONObject().put("average", m.optDouble("averageRating", 0)).put("count", m.optInt("ratingCount")));
    }

    private JSONArray mediaTiles(JSONObject o) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray media = o.optJSONArray("media");
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject m = media.getJSONObject(i);
            String full = url(m.optString("image", m.optString("url")));
            out.put(new JSONObject().put("type", m.optString("type", "image")).put("caption", m.optString("caption", null))
                    .put("url", url(m.optString("url", null))).put("urls", new JSONObject().put("full", full).put("thumbnail", full)));
        }
        return out;
    }

    private JSONObject appData(JSONObject app) throws JSONException {
        JSONObject d = appTile(app);
        d.remove("type");
        d.put("type", "app");
        return d;
    }

    private JSONObject appDetails(JSONObject app, JSONObject v) throws JSONException {
        JSONObject d = new JSONObject();
        d.put("type", "app");
        d.put("title", app.optString("title"));
        d.put("gameTitle", app.optString("title"));
        d.put("appPackage", app.getString("package"));
        d.put("description", app.optString("description"));
        d.put("suggestedAge", app.optString("contentRating", null));
        d.put("premium", app.optBoolean("premium"));
        d.put("inAppPurchases", app.optBoolean("inAppPurchases"));
        d.put("website", app.optString("website", null));
        JSONObject rating = rating(app);
        Integer own = userRatings.get(app.getString("package"));
        if (own != null) {
            rating.put("user", own.intValue());
        }
        d.put("rating", rating);
        JSONObject dev = app.optJSONObject("developer");
        if (dev != null) {
            d.put("developer", new JSONObject().put("name", dev.optString("name")).put("url", "ouya://launcher/details?developer=" + dev.optString("uuid"))
                    .put("founder", dev.optBoolean("founder")));
        }
        if (app.has("promotedProduct")) {
            d.put("promotedProduct", app.getJSONObject("promotedProduct"));
        }
        if (v != null) {
            d.put("version", new JSONObject().put("uuid", v.optString("uuid")).put("number", v.optString("number")).put("publishedAt", v.optLong("publishedAt")));
            d.put("apk", new JSONObject().put("fileSize", v.optLong("fileSize")).put("publicSize", v.optLong("fileSize"))
                    .put("md5sum", v.optString("md5sum", null)));
            d.put("fileSize", v.optLong("fileSize"));
            d.put("firstPublishedAt", version(app, null).optLong("publishedAt"));
        }
        d.put("mediaTiles", mediaTiles(app));
        JSONArray mods = StubData.json("mods.json").optJSONArray("mods");
        for (int i = 0; mods != null && i < mods.length(); i++) {
            if (app.getString("package").equals(mods.getJSONObject(i).optString("game"))) {
                // the game's community content page
                d.put("ccUrl", "ouya://launcher/apps?community_content=" + app.getString("package"));
                break;
            }
        }
        d.put("apps", new JSONArray().put(appData(app)));
        // the rows under the description: "key:<field>" rows the page fills in, then plain text
        JSONArray meta = new JSONArray().put("key:rating.average");
        if (v != null) {
            meta.put("key:apk.fileSize").put("Version " + v.optString("number"));
        }
        if (dev != null) {
            meta.put(dev.optString("name"));
        }
        d.put("metaData", meta);
        return d;
    }

    private JSONObject bundleDetails(JSONObject bundle) throws JSONException, NotFound {
        JSONArray list = new JSONArray();
        JSONArray games = new JSONArray();
        JSONArray pkgs = bundle.getJSONArray("apps");
        for (int i = 0; i < pkgs.length(); i++) {
            list.put(appData(app(pkgs.getString(i))));
            games.put(pkgs.getString(i));
        }
        JSONObject b = new JSONObject().put("games", games).put("apps", list).put("contentRating", bundle.optString("contentRating", null))
                .put("price", bundle.optDouble("price", 0)).put("currency", bundle.optString("currency", null))
                .put("purchased", purchased.contains(bundle.getString("identifier")))
                .put("purchaseUrl", "ouya://launcher/purchase?developer=" + bundle.optString("developer") + "&product=" + bundle.getString("identifier"));
        return new JSONObject().put("type", "bundle").put("title", bundle.optString("title")).put("description", bundle.optString("description"))
                .put("bundle", b).put("mediaTiles", mediaTiles(bundle)).put("metaData", new JSONArray().put(pkgs.length() + " games"));
    }

    private JSONObject search(String q) throws JSONException {
        String needle = q == null ? "" : q.toLowerCase(Locale.US);
        JSONArray results = new JSONArray();
        for (JSONObject app : apps.values()) {
            StringBuilder hay = new StringBuilder(app.optString("title")).append(' ').append(app.optString("description"));
            JSONObject dev = app.optJSONObject("developer");
            if (dev != null) {
                hay.append(' ').append(dev.optString("name"));
            }
            JSONArray tags = app.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                hay.append(' ').append(tags.optString(i));
            }
            if (hay.toString().toLowerCase(Locale.US).contains(needle)) {
                results.put(appTile(app));
            }
        }
        return new JSONObject().put("count", results.length()).put("results", results);
    }

    private static final java.util.List<String> RATINGS = java.util.Arrays.asList("Everyone", "9+", "12+", "17+");

    private JSONObject recommendations(String packageName, String contentRating) throws JSONException {
        Set<String> tags = new LinkedHashSet<String>();
        JSONObject from = apps.get(packageName);
        JSONArray fromTags = from == null ? null : from.optJSONArray("tags");
        for (int i = 0; fromTags != null && i < fromTags.length(); i++) {
            tags.add(fromTags.optString(i));
        }
        JSONArray games = new JSONArray();
        for (JSONObject app : apps.values()) {
            if (app.getString("package").equals(packageName)) {
                continue;
            }
            // the account's age gate lets through only ratings below it (Everyone < 9+ < 12+ < 17+)
            if (contentRating != null && RATINGS.indexOf(app.optString("contentRating", "Everyone")) >= RATINGS.indexOf(contentRating)) {
                continue;
            }
            JSONArray t = app.optJSONArray("tags");
            for (int i = 0; t != null && i < t.length(); i++) {
                if (tags.contains(t.optString(i))) {
                    games.put(appTile(app));
                    break;
                }
            }
        }
        return new JSONObject().put("showPrice", false).put("games", games);
    }

    private JSONObject survey(String packageName) throws JSONException, NotFound {
        JSONArray surveys = data.optJSONArray("surveys");
        for (int i = 0; surveys != null && i < surveys.length(); i++) {
            JSONObject s = surveys.getJSONObject(i);
            if (!surveyAnswers.containsKey(s.getString("uuid")) && (!s.has("package") || s.getString("package").equals(packageName))) {
                return s;
            }
        }
        throw new NotFound("survey for " + packageName);
    }

    private String pathOf(JSONObject request) throws JSONException {
        String path = request.getString("path");
        return path.startsWith("/api/v1/") ? path.substring("/api/v1/".length()) : path;
    }

    /** GET of a request; the answer body. */
    public synchronized String get(JSONObject request) throws JSONException, NotFound {
        String path = pathOf(request);
        if (path.equals("discover")) {
            return page("discover").toString();
        } else if (path.startsWith("discover/")) {
            return page(path.substring("discover/".length())).toString();
        } else if (path.equals("details")) {
            return details(request).toString();
        } else if (path.equals("search")) {
            return search(request.optString("q")).toString();
        } else if (path.equals("ratings")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Integer> e : userRatings.entrySet()) {
                list.put(new JSONObject().put("game", e.getKey()).put("score", e.getValue().intValue()));
            }
            return new JSONObject().put("ratings", list).toString();
        } else if (path.equals("premium_purchases")) {
            JSONArray games = new JSONArray();
            for (String p : purchased) {
                if (apps.containsKey(p)) {
                    games.put(appTile(apps.get(p)));
                }
            }
            return new JSONObject().put("games", games).toString();
        } else if (path.equals("queued_downloads")) {
            return new JSONObject().put("queue", queue).toString();
        } else if (path.equals("recommendations")) {
            return recommendations(request.optString("uuid"), request.has("content_rating") ? request.getString("content_rating") : null).toString();
        } else if (path.equals("partner_builds/release_notes")) {
            JSONArray notes = new JSONArray(data.getJSONArray("release_notes").toString());
            for (int i = 0; i < notes.length(); i++) {
                notes.getJSONObject(i).put("changes", url(notes.getJSONObject(i).optString("changes", null)));
            }
            return new JSONObject().put("result", notes).toString();
        } else if (path.equals("user_messages")) {
            return new JSONObject().put("messages", data.optJSONArray("user_messages")).toString();
        } else if (path.equals("agreements")) {
            // the versions the user accepted (PUT agreements/<id>) over the catalogue's
            JSONObject agreements = new JSONObject(data.getJSONObject("agreements").toString());
            for (JSONObject answer : agreementAnswers.values()) {
                for (java.util.Iterator<String> keys = answer.keys(); keys.hasNext();) {
                    String k = keys.next();
                    agreements.put(k, answer.get(k));
                }
            }
            return agreements.toString();
        } else if (path.equals("console_config")) {
            return data.getJSONObject("console_config").toString();
        }
        throw new NotFound(path);
    }

    /** PUT (and PUT of an object) of a request with its body; the answer body. */
    public synchronized String put(JSONObject request, JSONObject body) throws JSONException, NotFound {
        String path = pathOf(request);
        if (path.equals("ratings")) {
            String game = body.getString("game");
            app(game);
            userRatings.put(game, body.getInt("score"));
            return body.toString();
        } else if (path.equals("survey_answers")) {
            return survey(body.optString("uuid")).toString();
        } else if (path.startsWith("survey_answers/")) {
            surveyAnswers.put(path.substring("survey_answers/".length()), body.getString("answer"));
            return new JSONObject().put("status", "ok").toString();
        } else if (path.startsWith("agreements/")) {
            agreementAnswers.put(path.substring("agreements/".length()), body);
            return new JSONObject().put("status", "ok").toString();
        }
        throw new NotFound(path);
    }

    /** DELETE of a request; the answer body. */
    public synchronized String delete(JSONObject request, JSONObject body) throws JSONException, NotFound {
        String path = pathOf(request);
        if (path.startsWith("queued_downloads/")) {
            String uuid = path.substring("queued_downloads/".length());
            for (int i = 0; i < queue.length(); i++) {
                if (uuid.equals(queue.getJSONObject(i).optString("uuid"))) {
                    queue.remove(i);
                    return new JSONObject().put("status", "ok").toString();
                }
            }
        }
        throw new NotFound(path);
    }

    /** The tiles of the developer's own builds (apps whose developer uuid is the signed-in user's). */
    public synchronized List<JSONObject> developerApps(String developerUuid) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject app : apps.values()) {
            JSONObject d = app.optJSONObject("developer");
            if (d != null && developerUuid.equals(d.optString("uuid"))) {
                out.add(appTile(app));
            }
        }
        return out;
    }

    /** A system message by id, or null. */
    public synchronized String systemMessage(String id) {
        JSONObject messages = data.optJSONObject("system_messages");
        return messages == null || id == null ? null : messages.optString(id, null);
    }
}
