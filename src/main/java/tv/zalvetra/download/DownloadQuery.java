/*
 * Holds query arguments set through chaining setters, and subclasses turn them into a provider
 * query in query(Context).
 */
package tv.zalvetra.download;

import android.content.Context;
import android.database.Cursor;

/**
 * Arguments for a query of the download repository.
 */
public abstract class DownloadQuery {

    protected long[] ids = null;
    protected int[] statuses = null;
    protected boolean ascending = false;

    abstract Cursor query(Context context);

    public DownloadQuery setIds(long... idArgs) {
        // The caller's array is kept by reference, so AppDownloadQuery clearing the top bits also
        // rewrites it.
        ids = idArgs;
        return this;
    }

    public DownloadQuery setStatuses(int... statuses) {
        this.statuses = statuses;
        return this;
    }
}
