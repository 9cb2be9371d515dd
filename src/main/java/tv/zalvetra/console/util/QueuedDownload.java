/*
 * Models one queued download: an app description, a source label and an optional external-storage
 * flag, read from and written back to JSON objects. The poller parses server, file and preference
 * queues with fromJson and saves them with toJson. Because equality and hashing use only the app
 * uuid, a set of these objects keeps one entry per app.
 */
package tv.zalvetra.console.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.api.store.VersionApproval;

public class QueuedDownload {
    AppDescription app;
    Boolean onExternal;
    String source;

    /**
     * Throws JSONException when uuid or source is missing, since readFromJson reads both with
     * getString.
     */
    static QueuedDownload fromJson(JSONObject downloadResult) throws JSONException {
        QueuedDownload donwload = new QueuedDownload();
        donwload.readFromJson(downloadResult);
        return donwload;
    }

    protected QueuedDownload() {
        // Empty
    }

    public AppDescription getApp() {
        return app;
    }

    /**
     * A flag that was never set reads as false.
     */
    public Boolean isOnExternal() {
        return onExternal != null ? onExternal : false;
    }

    public String getSource() {
        return source;
    }

    /**
     * Falls back to the uuid when the title is null or empty, so listed downloads always show some
     * name.
     */
    public String getTitle() {
        String title = app.getTitle();
        return title != null && !title.isEmpty() ? title : app.getUuid();
    }

    void readFromJson(JSONObject json) throws JSONException {
        String uuid = json.getString("uuid");
        String title = json.optString("title");
        Map<String, Object> metadata = null;
        {
            String versionUuid = json.optString("versionUuid");
            // A literal "null" string counts as no version; only a real version uuid creates the
            // metadata map.
            if (versionUuid != null && !versionUuid.isEmpty() && !"null".equals(versionUuid)) {
                metadata = new HashMap<String, Object>();
                VersionApproval approval = new VersionApproval();
                approval.setVersionUuid(versionUuid);
                metadata.put("approved", approval);
            }
        }
        app = new AppDescription(uuid, title, metadata);
        source = json.getString("source");
        String onExternalString = json.optString("onExternal");
        if (onExternalString != null) {
            // optString gives "" for a missing key, and parseBoolean reads anything but "true" in
            // any letter case as false, so "TRUE" gives true and "yes" gives false.
            onExternal = Boolean.parseBoolean(onExternalString);
        }
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", app.getUuid());
        json.put("source", source);
        if (app.getTitle() != null) {
            json.put("title", app.getTitle());
        }
        if (app.getLatestVersionUuid() != null) {
            json.put("versionUuid", app.getLatestVersionUuid());
        }
        if (onExternal != null) {
            // Stored as a string, which readFromJson turns back into a Boolean with parseBoolean.
            json.put("onExternal", onExternal.toString());
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        // Only check the uuid for equality.
        boolean equal = false;
        if (o instanceof QueuedDownload) {
            String uuid = ((QueuedDownload) o).app.getUuid();
            // Two entries with the same uuid but different sources are equal, so a LinkedHashSet
            // keeps whichever was added first.
            equal = app.getUuid().equals(uuid);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return app.getUuid().hashCode();
    }

}
