// Stand-in for the framework app's AppDownloadService: fetches each queued download row's file from loopback and sends tv.zalvetra.download.ACTION_* broadcasts.
package tv.zalvetra.stubs;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import tv.zalvetra.download.DownloadContract;

/**
 * Control states of a row: 1 queued, 2 running, 3 deactivated, 4 done, 6 failed (status 199).
 * Broadcast ids carry bit 63, as the download manager hands them out.
 */
public class Downloader extends BroadcastReceiver {
    private static final String TAG = "StubDownloader";
    private static Downloader instance;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicInteger pending = new AtomicInteger();
    private final Set<Long> cancelled = new HashSet<Long>();
    private volatile boolean paused;

    private Downloader(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS");
        filter.addAction("tv.zalvetra.download.ACTION_RESUME_DOWNLOADS");
        this.context.registerReceiver(this, filter);
    }

    public static synchronized Downloader get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Downloader(context);
        }
        return instance;
    }

    /** True while a download is queued or running. */
    public boolean busy() {
        return pending.get() > 0;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        if ("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS".equals(intent.getAction())) {
            paused = true;
        } else {
            paused = false;
            Cursor cur = context.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {DownloadContract._ID},
                    "control=? AND mark_deleted IS NOT 1", new String[] {"1"}, DownloadContract.QUEUE_ORDER_HINT);
            try {
                while (cur.moveToNext()) {
                    queued(cur.getLong(0));
                }
            } finally {
                cur.close();
            }
        }
    }

    /** A started-service intent for the download service (action tv.zalvetra.action.DEACTIVATE_DOWNLOAD). */
    public void handle(Intent intent) {
        if ("tv.zalvetra.action.DEACTIVATE_DOWNLOAD".equals(intent.getAction())) {
            long id = Long.MAX_VALUE & intent.getLongExtra("extra_download_id", 0);
            synchronized (cancelled) {
                cancelled.add(id);
            }
            ContentValues v = new ContentValues();
            v.put(DownloadContract.CONTROL, 3);
            context.getContentResolver().update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), v, null, null);
        }
    }

    void queued(final long id) {
        if (paused) {
            return;
        }
        pending.incrementAndGet();
        worker.execute(new Runnable() {
            public void run() {
                try {
                    fetch(id);
                } catch (RuntimeException e) {
                    Log.e(TAG, "download " + id, e);
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    private boolean isCancelled(long id) {
        synchronized (cancelled) {
            return cancelled.contains(id);
        }
    }

    private void fetch(long id) {
        Uri row = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        String source;
        String packageName;
        String version;
        String destination;
        Cursor cur = context.getContentResolver().query(row, new String[] {DownloadContract.CONTROL, DownloadContract.SOURCE_URI,
                DownloadContract.PACKAGE_NAME, DownloadContract.DOWNLOAD_VERSION, DownloadContract.DESTINATION_URI,
                DownloadContract.MARK_DELETED}, null, null, null);
        try {
            if (!cur.moveToFirst() || cur.getInt(0) != 1 || cur.getInt(5) == 1 || paused) {
                return;
            }
            source = cur.getString(1);
            packageName = cur.getString(2);
            version = cur.getString(3);
            destination = cur.getString(4);
        } finally {
            cur.close();
        }
        if (source == null) {
            // application rows name a package and version; other rows carry their URI as the package name
            source = packageName != null && packageName.contains("://") ? packageName
                    : StubData.serverUrl() + "/downloads/" + Uri.encode(packageName) + "/" + Uri.encode(String.valueOf(version));
        }
        File file = destination != null ? new File(Uri.parse(destination).getPath())
                : new File(new File(context.getCacheDir(), "downloads"), id + ".bin");
        long broadcastId = 0x8000000000000000L | id;
        update(row, DownloadContract.CONTROL, 2, DownloadContract.OUYA_LOCAL_FILENAME, file.getAbsolutePath(), DownloadContract.SOURCE_URI, source);
        send("tv.zalvetra.download.ACTION_DOWNLOAD_STARTED", broadcastId, packageName, null);

        int status;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(source).openConnection();
            status = conn.getResponseCode();
            if (status == 200) {
                long total = conn.getContentLength();
                update(row, DownloadContract.OUYA_TOTAL_SIZE, total, DownloadContract.OUYA_BYTES_SO_FAR, 0,
                        DownloadContract.OUYA_MEDIA_TYPE, conn.getContentType());
                if (destination == null) {
                    file.getParentFile().mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[16384];
                    long soFar = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (isCancelled(id)) {
                            return;
                        }
                        out.write(buf, 0, n);
                        soFar += n;
                        update(row, DownloadContract.OUYA_BYTES_SO_FAR, soFar);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "download " + source + " failed: " + e);
            status = 199;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (isCancelled(id)) {
            file.delete();
            return;
        }
        boolean ok = status == 200;
        update(row, DownloadContract.CONTROL, ok ? 4 : 6, DownloadContract.OUYA_STATUS_CODE, ok ? 200 : 199,
                DownloadContract.OUYA_REASON, ok ? 0 : status, DownloadContract.OUYA_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        send(ok ? "tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED" : "tv.zalvetra.download.ACTION_DOWNLOAD_FAILED", broadcastId,
                packageName, ok ? null : status);
    }

    private void update(Uri row, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                v.put((String) pairs[i], ((Number) value).longValue());
            } else {
                v.put((String) pairs[i], value == null ? null : value.toString());
            }
        }
        context.getContentResolver().update(row, v, null, null);
    }

    private void send(String action, long id, String packageName, Integer failureCode) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_download_id", id);
        intent.putExtra("extra_package_name", packageName);
        if (failureCode != null) {
            intent.putExtra("extra_failure_code", failureCode.intValue());
        }
        context.sendBroadcast(intent);
    }
}
