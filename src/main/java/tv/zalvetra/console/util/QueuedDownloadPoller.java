/*
 * Keeps a queue of app downloads fed from three places and works through it. fetchQueuedDownloads
 * asks the server for its queue, and the reply reaches handleDownloadList through
 * DownloadListCallback. loadQueue merges the copy saved in shared preferences, then a storage
 * file, then the server list, saves the merge and only then deletes server and file entries, after
 * which a QueuedDownloadTask chain downloads the items. DownloadResultListener updates the shared
 * result sets and, once nothing is in flight, saves what remains and calls showDownloadNotices,
 * while scheduleNextPoll reposts PollRunnable five minutes later.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.launcher.LauncherApplication;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.helpers.IoUtils;

/**
 * Polls the server for queued downloads, downloads them and shows
 * success/failure messages to the user.
 */
public class QueuedDownloadPoller {
    /**
     * The helper classes log under the same text as a literal rather than through this private
     * field, so renaming it here alone splits the log output.
     */
    private static final String TAG = "QueuedDownloadPollService";

    /**
     * The first caller's context builds the shared instance; contexts passed on later calls are
     * ignored.
     */
    public static QueuedDownloadPoller getInstance(Context context) {
        if (QueuedDownloadPoller.instance == null) {
            synchronized (QueuedDownloadPoller.class) {
                if (QueuedDownloadPoller.instance == null) {
                    QueuedDownloadPoller.instance = new QueuedDownloadPoller(context);
                }
            }
        }
        return QueuedDownloadPoller.instance;
    }

    public QueuedDownloadPoller(Context ctx) {
        // Keeps only the application context, so the poller never holds on to a passed-in
        // activity.
        context = ctx.getApplicationContext();
        apiClient = PurchaseServiceConnection.getInstance(context);
    }
    private static QueuedDownloadPoller instance = null;

    /**
     * Resolved once when the class loads; readFileQueue reads this file and clearFileQueue deletes
     * it after a successful save.
     */
    private final static File queueFile = new File(FileUtils.getStoragePath(), "downloadQueue");

    private Context context;
    private PurchaseServiceConnection apiClient;
    /**
     * The no-argument Handler binds to the looper of the thread creating the poller, so each
     * scheduled poll runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable pollTask = new PollRunnable(this);
    /**
     * Makes start trigger only the first fetch; later fetches come from the handler.
     */
    private boolean started = false;
    /**
     * Set by fetchQueuedDownloads and cleared only by scheduleNextPoll; while set, further fetch
     * calls do nothing, so requests cannot overlap.
     */
    private boolean pollPending = false;

    public void start() {
        if (!started) {
            started = true;
            fetchQueuedDownloads();
        }
    }

    // from Runnable via handler.postDelayed(pollTask)
    public void fetchQueuedDownloads() {
        if (!pollPending) {
            pollPending = true;
            try {
                JSONObject data = new JSONObject();
                data.put("path", "/api/v1/queued_downloads");
                apiClient.requestPurchases(data, new DownloadListCallback(this));
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e);
            }
        }
    }

    /**
     * Runs once per server reply, after loadQueue has saved the merged queue; the four sets are
     * separate copies so the listener can remove an item from one without touching the others.
     */
    void handleDownloadList(String json) {
        Set<QueuedDownload> queue = loadQueue(json);

        final Set<QueuedDownload> failed, remaining, inFlight, outOfSpace;
        outOfSpace = new LinkedHashSet<QueuedDownload>();
        failed = new LinkedHashSet<QueuedDownload>(queue);
        remaining = new LinkedHashSet<QueuedDownload>(queue);
        inFlight = new LinkedHashSet<QueuedDownload>(queue);

        // With an empty queue no task or listener is created, so no notices appear for this poll.
        if (queue.size() > 0) {
            DownloadResultCallback listener2 = new DownloadResultListener(this, inFlight, remaining, failed, outOfSpace);
            startDownloadTask(queue, listener2);
        }
    }

    // from DownloadResultCallback when all downloads are complete
    final void showDownloadNotices(Set<QueuedDownload> failed, Set<QueuedDownload> remaining, Set<QueuedDownload> outOfSpace) {
        // Only report downloads that neither remain queued nor ran out of space
        final Set<QueuedDownload> removeSet = new LinkedHashSet<QueuedDownload>(failed);
        // Example: queue {A, B, C}; A succeeds (leaves remaining, stays in failed), B runs out of
        // space (joins outOfSpace), C hits the queue limit (stays in remaining). Then failed = {A,
        // B, C}, remaining = {C}, outOfSpace = {B}, and removeSet ends as {A}.
        removeSet.removeAll(remaining);
        removeSet.removeAll(outOfSpace);

        // The cast requires the application object to be a LauncherApplication.
        LauncherApplication app = (LauncherApplication)context.getApplicationContext();
        // The alerts need an activity on screen; without one none is shown.
        if (app.getCurrentActivity() == null) {
            // The listener saved the remaining items before calling here, so an early return skips
            // only the alerts.
            return;
        }
        // HashMap iteration order is unspecified, so alerts for different sources may appear in
        // any order; items within one source keep queue order.
        HashMap<String, Set<QueuedDownload>> queueBySource = groupBySource(removeSet);
        for (String source : queueBySource.keySet()) {
            StringBuilder sb = new StringBuilder();
            // Source strings other than the four checked here get the same message as "gamer".
            if (source.equals("new-user")) {
                sb.append(context.getString(R.string.queued_download_source_new_user));
            } else if (source.equals("game-of-the-month")) {
                sb.append(context.getString(R.string.queued_download_source_game_of_the_month));
            } else if (source.equals("gamer")) {
                sb.append(context.getString(R.string.queued_download_source_web));
            } else if (source.equals("media-preview")) {
                sb.append(context.getString(R.string.queued_download_source_media_preview));
            } else {
                sb.append(context.getString(R.string.queued_download_source_web));
            }
            sb.append("\n\n");
            for (QueuedDownload download : queueBySource.get(source)) {
                String title = download.getTitle();
                sb.append(title == null ? download.getApp().getUuid() : title);
                sb.append("\n");
            }
            // Drops the final newline; groupBySource creates a set only when adding to it, so each
            // group has an item and the last character is always that newline, e.g.
            // "Header\n\nA\nB\n" becomes "Header\n\nA\nB".
            sb.deleteCharAt(sb.length() - 1);
            String message = sb.toString();
            new OuyaAlertBuilder(app.getCurrentActivity())
                .setTitle(context.getString(R.string.queued_download_title))
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
        }

        // Out-of-space items get their own alert, even when removeSet was empty.
        if (!outOfSpace.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.queued_download_no_space));
            sb.append("\n\n");
            for (QueuedDownload download : outOfSpace) {
                sb.append(download.getTitle());
                sb.append("\n");
            }
            sb.deleteCharAt(sb.length() - 1);
            String message = sb.toString();
            new OuyaAlertBuilder(app.getCurrentActivity())
                .setTitle(context.getString(R.string.queued_download_title))
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
        }
    }

    private HashMap<String, Set<QueuedDownload>> groupBySource(Collection<QueuedDownload> queue) {
        HashMap<String, Set<QueuedDownload>> queueMap = new HashMap<String, Set<QueuedDownload>>();
        for (QueuedDownload download : queue) {
            Set<QueuedDownload> sourceQueue = queueMap.get(download.getSource());
            if (sourceQueue == null) {
                sourceQueue = new LinkedHashSet<QueuedDownload>();
                queueMap.put(download.getSource(), sourceQueue);
            }
            sourceQueue.add(download);
        }
        return queueMap;
    }

    /**
     * Merges three queues and persists the result before deleting anything remotely: if the
     * preference commit fails, the server and file entries survive and return on the next poll
     * instead of being lost. Each reader failure is logged and replaced by an empty set, so one
     * bad source does not block the others.
     */
    private Set<QueuedDownload> loadQueue(String newDownloads) {
        // Items compare by app uuid, so when one app is in several sources the earlier copy wins:
        // saved beats file, which beats server.
        Set<QueuedDownload> queue = new LinkedHashSet<QueuedDownload>();
        Collection<QueuedDownload> failedSet;
        try {
            failedSet = readPrefsQueue();
        } catch (JSONException e) {
            Log.e(TAG, "Error reading remaining queue.", e);
            failedSet = new LinkedHashSet<QueuedDownload>();
        }
        Collection<QueuedDownload> externalSet;
        try {
            externalSet = readFileQueue();
        } catch (JSONException e) {
            Log.e(TAG, "Error reading file-based queue.", e);
            externalSet = new LinkedHashSet<QueuedDownload>();
        }
        Collection<QueuedDownload> newSet;
        try {
            // newSet keeps every server entry, including ones the merge drops as duplicates, and
            // all of them are later removed from the server.
            newSet = readServerQueue(newDownloads);
        } catch (JSONException e) {
            Log.e(TAG, "Error reading server-based queue.", e);
            newSet = new LinkedHashSet<QueuedDownload>();
        }

        // Failed downloads go to the front of the queue.
        queue.addAll(failedSet);
        // Then downloads from the file
        queue.addAll(externalSet);
        // And then downloads from the server
        queue.addAll(newSet);
        // Save the remaining queue to our private preferences
        if (saveRemainingQueue(queue)) {
            // Remove all downloads from the server if we saved our local queue state
            removeAllFromServer(newSet);
            // Remove all downloads from the file if we saved our local queue state
            clearFileQueue();
        }
        return queue;
    }

    /**
     * Each call builds a new task carrying the result listener, which QueuedDownloadTask passes on
     * to every task it creates through createNext.
     */
    private void startDownloadTask(Collection<QueuedDownload> queue, DownloadResultCallback resultListener) {
        QueuedDownloadTask task = new QueuedDownloadTask(queue, context, resultListener);
        task.execute();
    }

    private Collection<QueuedDownload> readFileQueue() throws JSONException {
        // A missing file yields an empty set; a present file must hold the {"queue": [...]} form
        // parseQueue expects.
        return queueFile.exists() ? parseQueue(IoUtils.readFile(queueFile)) : new LinkedHashSet<QueuedDownload>();
    }

    private Collection<QueuedDownload> readServerQueue(String newDownloads) throws JSONException {
        LauncherApplication app = (LauncherApplication)context.getApplicationContext();
        // Without a current activity the server reply is ignored; those entries are then not
        // removed from the server, so they come back in a later reply.
        return app.getCurrentActivity() != null ? parseQueue(newDownloads) : new LinkedHashSet<QueuedDownload>();
    }

    private final static String PREF_KEY = "remaining_apps";
    private final static String PREF_NAME = "queueddownloads_downloaded_apps";

    private Collection<QueuedDownload> readPrefsQueue() throws JSONException {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, 0);
        String persisted = prefs.getString(PREF_KEY, "");
        return !persisted.isEmpty() ? parseQueue(persisted) : new LinkedHashSet<QueuedDownload>();
    }

    // Persists the given queue to our private preferences
    boolean saveRemainingQueue(Collection<QueuedDownload> queue) {
        // Writes the whole collection, replacing the previous value. Returns false when
        // serialization throws or the write is not committed.
        boolean success = false;
        try {
            String data = serializeQueue(queue);
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, 0);
            // commit writes synchronously and returns whether the write succeeded, and loadQueue
            // relies on that result before deleting server and file entries.
            success = prefs.edit().putString(PREF_KEY, data).commit();
        } catch (JSONException e) {
            Log.e(TAG, "Unable to write remaining queue items.", e);
        }
        return success;
    }

    /**
     * Accepts an object whose "queue" array holds download objects; empty data or a missing array
     * gives an empty set, but one malformed element throws and the caller discards that whole
     * source.
     */
    private Set<QueuedDownload> parseQueue(String data) throws JSONException {
        Set<QueuedDownload> queue = new LinkedHashSet<QueuedDownload>();
        if (data != null && !data.isEmpty()) {
            JSONObject json = new JSONObject(data);
            JSONArray queueArray = json.optJSONArray("queue");
            if (queueArray != null) {
                for (int i = 0; i < queueArray.length(); i++) {
                    JSONObject downloadResult = queueArray.getJSONObject(i);
                    QueuedDownload download = QueuedDownload.fromJson(downloadResult);
                    if (download != null) {
                        queue.add(download);
                    }
                }
            }
        }
        return queue;
    }

    /**
     * Writes the form parseQueue reads, e.g. {"queue":[{"uuid":"u1","source":"gamer"}]}; an empty
     * collection gives {"queue":[]}.
     */
    private String serializeQueue(Collection<QueuedDownload> queue) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray queueJson = new JSONArray();
        for (QueuedDownload download : queue) {
            JSONObject downloadJson = download.toJson();
            queueJson.put(downloadJson);
        }
        json.put("queue", queueJson);
        return json.toString();
    }

    void removeAllFromServer(Collection<QueuedDownload> downloads) {
        for (QueuedDownload download : downloads) {
            removeFromServer(download);
        }
    }

    /**
     * The callback only logs, so a failed removal leaves the entry on the server; the next reply
     * brings it back and the merge deduplicates it against the saved copy.
     */
    void removeFromServer(QueuedDownload download) {
        String uuid = download.getApp().getUuid();
        JSONObject data = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            data.put("path", "/api/v1/queued_downloads/" + uuid);
            body.put("uuid", uuid);
        } catch (JSONException e) {
        }
        apiClient.submitReceipt(data, body, new RemoveFromQueueCallback(this, uuid));
    }

    void clearFileQueue() {
        if (queueFile.exists()) {
            queueFile.delete();
        }
    }

    final void scheduleNextPoll() {
        if (ConfigManager.isDebug()) {
            Log.v(TAG, "Scheduling next check");
        }

        pollPending = false;
        // 5 * 60 * 1000 = 300000 ms from the end of one request to the start of the next.
        final long UPDATE_INTERVAL_MILLISECONDS = 5 * 60 * 1000; // every 5 min
        // A result and the completion may both call this; only one poll stays scheduled.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, UPDATE_INTERVAL_MILLISECONDS);
    }
}
