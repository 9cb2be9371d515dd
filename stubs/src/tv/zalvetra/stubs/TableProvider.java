// Stand-in for the framework app's SQLite-backed content providers: one table, rows at /<table> and /<table>/<key>.
package tv.zalvetra.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A table keyed by an integer _id (auto) or by a text key column. Columns named by callers that the
 * table lacks are added, since each caller names only the columns it uses.
 */
public class TableProvider extends ContentProvider {
    private final String table;
    private final String key;
    private final String[] columns;
    private SQLiteDatabase db;
    private final Set<String> known = new HashSet<String>();

    protected TableProvider(String table, String key, String... columns) {
        this.table = table;
        this.key = key;
        this.columns = columns;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + table + " (" + ("_id".equals(key) ? "_id INTEGER PRIMARY KEY AUTOINCREMENT" : key + " TEXT PRIMARY KEY") + ")");
        known.add(key);
        addColumns(Arrays.asList(columns));
        return true;
    }

    protected SQLiteDatabase db() {
        return db;
    }

    private synchronized void addColumns(Collection<String> names) {
        if (names == null) {
            return;
        }
        for (String name : names) {
            // a column may be given with its type ("download_id INTEGER"), as the real table declares it
            String column = name == null ? null : name.split(" ")[0];
            if (column != null && !known.contains(column) && name.matches("[A-Za-z_][A-Za-z0-9_]*( INTEGER)?")) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name);
                known.add(column);
            }
        }
    }

    /** The row key named by the URI (/table/key), or null for the whole table. */
    private String rowKey(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : null;
    }

    private String where(Uri uri, String selection) {
        if (rowKey(uri) == null) {
            return selection;
        }
        String byKey = key + "=?";
        return selection == null || selection.isEmpty() ? byKey : "(" + selection + ") AND " + byKey;
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        String k = rowKey(uri);
        if (k == null) {
            return selectionArgs;
        }
        String[] base = selectionArgs == null ? new String[0] : selectionArgs;
        String[] all = Arrays.copyOf(base, base.length + 1);
        all[base.length] = k;
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection != null) {
            addColumns(Arrays.asList(projection));
        }
        Cursor c = db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        String k = rowKey(uri);
        if (k != null && !v.containsKey(key)) {
            v.put(key, k);
        }
        addColumns(v.keySet());
        Uri base = uri.buildUpon().path(uri.getPathSegments().get(0)).build();
        Uri row;
        if ("_id".equals(key) && !v.containsKey(key)) {
            long id = db.insert(table, null, v);
            if (id < 0) {
                return null;
            }
            row = ContentUris.withAppendedId(base, id);
        } else {
            String value = v.getAsString(key);
            if (db.update(table, v, key + "=?", new String[] {value}) == 0 && db.insert(table, null, v) < 0) {
                return null;
            }
            row = base.buildUpon().appendPath(value).build();
        }
        inserted(row, v);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    /** Called after a row is inserted. */
    protected void inserted(Uri row, ContentValues values) {
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        addColumns(values.keySet());
        int n = db.update(table, values, where(uri, selection), args(uri, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = db.delete(table, where(uri, selection), args(uri, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return (rowKey(uri) == null ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + table;
    }
}
