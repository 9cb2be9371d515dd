/*
 * Orders app descriptions by combining the app records kept in AppVersionStore with the download
 * queue. The constructor builds one AppSortInfo per stored package holding its last-launch and
 * last-download times, then loadQueueInfo adds queue order hints and added times read from the
 * download provider. compareDescriptions ranks by queue order ascending, then added time
 * ascending, then launch or download time descending, with present values placed before missing
 * ones. Data is read once, so the ordering reflects the queue as it was at construction.
 */
package tv.zalvetra.console.launcher;

import android.content.Context;
import android.database.Cursor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import tv.zalvetra.console.api.store.AppDescription;

public class AppQueueComparator implements Comparator {
    private static final String TAG = AppQueueComparator.class.getSimpleName();
    /**
     * Maps package name to AppSortInfo. A package absent from the store has no entry and compares
     * as if all its fields were null.
     */
    private final HashMap infoByPackage;
    private Context appContext;
    /**
     * Number of stored packages that received a queue order hint in the last loadQueueInfo run.
     */
    private int matchedCount = 0;
    private List descriptions;
    /**
     * When true, the last tie-break uses launch time; otherwise it uses download time.
     */
    private boolean sortByStart = false;

    @Override
    public int compare(Object _lhs, Object _rhs) {
        return compareDescriptions((AppDescription)_lhs, (AppDescription)_rhs);
    }

    public AppQueueComparator(Context context, boolean _sortByStart) {
        sortByStart = _sortByStart;
        appContext = context.getApplicationContext();

        tv.zalvetra.console.launcher.apps.AppVersionStore store = new tv.zalvetra.console.launcher.apps.AppVersionStore(context);
        descriptions = store.listAll();

        // Each record inserts one entry, and a duplicate package name keeps the later record's
        // info.
        infoByPackage = new HashMap(descriptions.size());
        for (tv.zalvetra.console.launcher.apps.AppRecord record : (List<tv.zalvetra.console.launcher.apps.AppRecord>) descriptions) {
            AppSortInfo info = new AppSortInfo(this);
            // Null means no value, and in compareDescriptions it sorts after any present value.
            info.startTime = null;
            info.endTime = null;
            info.addedAt = null;
            info.queueOrder = null;

            infoByPackage.put(record.packageName, info);

            if (record.lastLaunchedAt != null)
                info.startTime = Long.valueOf(record.lastLaunchedAt.getTime());

            if (record.lastDownloadedAt != null)
                info.endTime = Long.valueOf(record.lastDownloadedAt.getTime());
        }

        // Must follow the loop above, because it only fills entries that already exist.
        loadQueueInfo();
    }

    public int getMatchedCount() {
        return matchedCount;
    }

    private Cursor queryQueue() {
        // Rows whose control value is 3 or 4 are excluded. The query may return null, which
        // loadQueueInfo checks for.
        Cursor queue = appContext.getContentResolver().query(
            tv.zalvetra.download.DownloadContract.CONTENT_URI,
            new String[] { "package_name",
                           "queue_order_hint",
                           "time_added_at"},
            "control<> ? AND control<> ?",
            new String[] { Integer.toString(3),
                           Integer.toString(4) },
            null
            );
        return queue;
    }

    private void readQueue(Cursor queue, HashMap queueOrders, HashMap addedTimes) {
        // An empty cursor leaves both maps empty. If a package appears in several rows, the last
        // row read wins.
        if (queue.moveToFirst()) {
            int packageColumn = queue.getColumnIndex("package_name");
            int orderColumn = queue.getColumnIndex("queue_order_hint");
            int timeColumn = queue.getColumnIndex("time_added_at");

            do {
                String packageName = queue.getString(packageColumn);
                int orderHint = queue.getInt(orderColumn);
                long timeAdded = queue.getLong(timeColumn);

                queueOrders.put(packageName, orderHint);
                addedTimes.put(packageName, timeAdded);
            } while(queue.moveToNext());
        }
    }

    private void loadQueueInfo() {
        matchedCount = 0;
        final HashMap queueOrders = new HashMap();
        final HashMap addedTimes = new HashMap();

        Cursor queue = queryQueue();
        // A null cursor acts like an empty queue, so every queueOrder and addedAt ends up null.
        if (queue != null) {
            try {
                readQueue(queue, queueOrders, addedTimes);
            } finally {
                // Closed in finally so that an exception while reading still releases the cursor.
                queue.close();
            }
        }

        for (tv.zalvetra.console.launcher.apps.AppRecord record : (List<tv.zalvetra.console.launcher.apps.AppRecord>) descriptions) {
            AppSortInfo info = (AppSortInfo)infoByPackage.get(record.packageName);
            if (info == null)
                continue;

            info.queueOrder = (Integer)queueOrders.get(record.packageName);
            info.addedAt = (Long)addedTimes.get(record.packageName);
            if (info.queueOrder != null)
                matchedCount++;
        }
    }

    public int compareDescriptions(AppDescription _lhs, AppDescription _rhs) {
        final AppSortInfo lhsInfo = (AppSortInfo)infoByPackage.get(_lhs.getPackageName());
        final AppSortInfo rhsInfo = (AppSortInfo)infoByPackage.get(_rhs.getPackageName());

        // Two packages unknown to the store are equal. If only one is unknown, its keys all count
        // as missing.
        if (lhsInfo == null && rhsInfo == null) {
            return 0;
        }

        Integer lhsQueueOrder = null;
        if (lhsInfo != null)
            lhsQueueOrder = lhsInfo.queueOrder;

        Integer rhsQueueOrder = null;
        if (rhsInfo != null)
            rhsQueueOrder = rhsInfo.queueOrder;

        // Example: orders 2 and 5 give -1, putting 2 first. Order 2 against no order also gives
        // -1. Equal orders fall through to the added-time check.
        if (lhsQueueOrder != null) {
            if (rhsQueueOrder == null)
                return -1;
            else if (lhsQueueOrder < rhsQueueOrder)
                return -1;
            else if (lhsQueueOrder > rhsQueueOrder)
                return 1;
        }
        else if (rhsQueueOrder != null) {
            return 1;
        }


        Long lhsAddedAt = null;
        if (lhsInfo != null)
            lhsAddedAt = lhsInfo.addedAt;

        Long rhsAddedAt = null;
        if (rhsInfo != null)
            rhsAddedAt = rhsInfo.addedAt;

        // Same rule on added time: earlier additions come first and missing times come last.
        if (lhsAddedAt != null) {
            if (rhsAddedAt == null)
                return -1;
            else if (lhsAddedAt < rhsAddedAt)
                return -1;
            else if (lhsAddedAt > rhsAddedAt)
                return 1;
        }
        else if (rhsAddedAt != null) {
            return 1;
        }


        if (sortByStart)
        {
            Long lhsStartTime = null;
            if (lhsInfo != null)
                lhsStartTime = lhsInfo.startTime;

            Long rhsStartTime = null;
            if (rhsInfo != null)
                rhsStartTime = rhsInfo.startTime;

            // The comparison is reversed, so a later launch comes first; for example, 2000 against
            // 1000 gives -1.
            if (lhsStartTime != null) {
                if (rhsStartTime == null)
                    return -1;
                else if (lhsStartTime > rhsStartTime)
                    return -1;
                else if (lhsStartTime < rhsStartTime)
                    return 1;
            }
            else if (rhsStartTime != null) {
                return 1;
            }
        }
        else
        {
            Long lhsEndTime = null;
            if (lhsInfo != null)
                lhsEndTime = lhsInfo.endTime;

            Long rhsEndTime = null;
            if (rhsInfo != null)
                rhsEndTime = rhsInfo.endTime;

            // Same descending rule, applied to last download time.
            if (lhsEndTime != null) {
                if (rhsEndTime == null)
                    return -1;
                else if (lhsEndTime > rhsEndTime)
                    return -1;
                else if (lhsEndTime < rhsEndTime)
                    return 1;
            }
            else if (rhsEndTime != null) {
                return 1;
            }
        }

        return 0;
    }
}
