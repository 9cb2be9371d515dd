// Stand-in for the framework app's providers: app versions, downloads, metrics, updater preferences, OOBE status, settings.
package tv.zalvetra.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tv.zalvetra.download.DownloadContract;

public final class Providers {
    private Providers() {
    }

    /** content://tv.zalvetra.app.version/packages[/package]: one row a package (versions, downloads, ratings, launches). */
    public static class AppVersions extends TableProvider {
        public static final String AUTHORITY = "tv.zalvetra.app.version";

        public AppVersions() {
            super("packages", "package_name", "name", "installed_version", "installing_version", "installed_content_rating",
                    "installed_uploaded_at", "installation_volume", "latest_version", "latest_version_size",
                    "latest_version_content_rating", "premium", "in_app_purchases", "download_id INTEGER", "download_group",
                    "download_retries", "downloading_version", "downloading_content_rating", "downloading_uploaded_at",
                    "last_launched_at", "last_downloaded_at", "last_rate_prompt", "launch_count", "rating_avg",
                    "rating_count", "rating_user", "rating_prompt_count", "is_updating_record", "main_image_url");
        }
    }

    /** content://tv.zalvetra.app.download/downloads[/id]: the download queue; each new row goes to the Downloader. */
    public static class Downloads extends TableProvider {
        public static final String AUTHORITY = "tv.zalvetra.app.download";

        public Downloads() {
            super("downloads", "_id", withoutId(DownloadContract.PROJECTION));
        }

        private static String[] withoutId(String[] projection) {
            List<String> list = new java.util.ArrayList<String>(Arrays.asList(projection));
            list.remove(DownloadContract._ID);
            // the states and ids are compared with string arguments ("control<>?"), so they are numbers as in the real table
            for (String numeric : new String[] {DownloadContract.CONTROL, DownloadContract.MARK_DELETED, DownloadContract.DOWNLOAD_ID,
                    DownloadContract.QUEUE_ORDER_HINT, DownloadContract.OUYA_STATUS_CODE}) {
                list.set(list.indexOf(numeric), numeric + " INTEGER");
            }
            return list.toArray(new String[list.size()]);
        }

        @Override
        protected void inserted(Uri row, ContentValues values) {
            // new rows are queued in order of arrival unless a hint is given
            if (!values.containsKey(DownloadContract.QUEUE_ORDER_HINT)) {
                ContentValues hint = new ContentValues();
                hint.put(DownloadContract.QUEUE_ORDER_HINT, Long.parseLong(row.getLastPathSegment()) * 10);
                db().update("downloads", hint, "_id=?", new String[] {row.getLastPathSegment()});
            }
            Downloader.get(getContext()).queued(Long.parseLong(row.getLastPathSegment()));
        }
    }

    /** content://tv.zalvetra.metrics/event: keeps every logged event (name, data, time). */
    public static class Metrics extends TableProvider {
        public static final String AUTHORITY = "tv.zalvetra.metrics";

        public Metrics() {
            super("event", "_id", "name", "data", "time");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues v = new ContentValues(values);
            v.put("time", System.currentTimeMillis());
            return super.insert(uri, v);
        }
    }

    /** content://tv.zalvetra.systemupdater/preferences: the updater's one row of download state. */
    public static class UpdaterPreferences extends TableProvider {
        public static final String AUTHORITY = "tv.zalvetra.systemupdater";

        public UpdaterPreferences() {
            super("preferences", "_id", "download_id", "downloading_version", "waiting_version", "download_url",
                    "download_md5", "is_required_update", "is_incremental", "i_validation_failure_details");
        }
    }

    /** A name/value table: /values/<name> reads one value (or, for a set name, all), inserts and updates store each value given. */
    public static class KeyValues extends ContentProvider {
        private final String setName;
        private SQLiteDatabase db;

        protected KeyValues(String setName) {
            this.setName = setName;
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE kv (name TEXT PRIMARY KEY, value)");
            return true;
        }

        public void put(String name, Object value) {
            ContentValues v = new ContentValues();
            v.put("name", name);
            v.put("value", value == null ? null : value.toString());
            db.insertWithOnConflict("kv", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String name = uri.getLastPathSegment();
            Cursor c = name == null || name.equals(setName)
                    ? db.query("kv", new String[] {"name", "value"}, null, null, null, null, "name")
                    : db.query("kv", new String[] {"name", "value"}, "name=?", new String[] {name}, null, null, null);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            for (Map.Entry<String, Object> e : values.valueSet()) {
                put(e.getKey(), e.getValue());
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            insert(uri, values);
            return values.size();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("kv", "name=?", new String[] {uri.getLastPathSegment()});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** content://tv.zalvetra.oobe.status.provider/values/status: the setup app's status (device_provisioned). */
    public static class OobeStatus extends KeyValues {
        public static final String AUTHORITY = "tv.zalvetra.oobe.status.provider";

        public OobeStatus() {
            super("status");
        }
    }

    /** content://tv.zalvetra.settings/values/<name>: device settings; /values/set stores system properties. */
    public static class Settings extends KeyValues {
        public static final String AUTHORITY = "tv.zalvetra.settings";

        public Settings() {
            super("set");
        }
    }

    /** content://tv.zalvetra.controllerdata: call "get_button_images" gives each button's picture (stubs/data/controller/<keycode>.png). */
    public static class ControllerData extends ContentProvider {
        public static final String AUTHORITY = "tv.zalvetra.controllerdata";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            if (!"get_button_images".equals(method)) {
                return null;
            }
            android.os.Bundle images = new android.os.Bundle();
            java.io.File[] files = StubData.file("controller").listFiles();
            if (files != null) {
                for (java.io.File f : files) {
                    String name = f.getName();
                    if (name.endsWith(".png")) {
                        try {
                            images.putParcelable(name.substring(0, name.length() - 4),
                                    android.os.ParcelFileDescriptor.open(f, android.os.ParcelFileDescriptor.MODE_READ_ONLY));
                        } catch (java.io.FileNotFoundException e) {
                            // listed a moment ago; skip it
                        }
                    }
                }
            }
            return images;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return new MatrixCursor(new String[] {"name"});
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
