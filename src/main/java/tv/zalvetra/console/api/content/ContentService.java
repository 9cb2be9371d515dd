/*
 * Gives callers one shared entry point for community content requests to a bound remote service.
 * Each public request wraps its arguments in a task Runnable and passes it to runWhenConnected.
 * That method runs the task at once while the service interface is set, and otherwise queues it
 * and makes sure a bind has been requested. onServiceConnected converts the binder and then drains
 * the queue in insertion order. Callback objects post their results back through the handler,
 * which is tied to the main looper.
 */
package tv.zalvetra.console.api.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import java.util.LinkedList;

import tv.zalvetra.console.internal.OuyaContentService;
import tv.zalvetra.console.internal.OuyaContentServiceStub;

public class ContentService implements ServiceConnection {
    private static ContentService instance;
    static final String LOG_TAG = ContentService.class.getSimpleName();

    private Context context;
    private boolean bindStarted;
    private LinkedList pendingActions;
    Handler handler;
    OuyaContentService service;

    /**
     * Lazily creates the singleton on the first call; later calls ignore their context argument
     * and return that first instance.
     */
    public static ContentService getInstance(Context context) {
        if (instance == null) {
            instance = new ContentService(context);
        }
        return instance;
    }

    private ContentService(Context context) {
        // The application context is kept, so the singleton does not hold on to an Activity passed
        // in.
        this.context = context.getApplicationContext();
        this.handler = new Handler(this.context.getMainLooper());
        this.pendingActions = new LinkedList();
        bindToService();
        // The mod objects (OuyaMod, OuyaModScreenshot) reach the same service through the manager.
        OuyaContentManager.getInstance().initialize(this.context, null);
    }

    private void bindToService() {
        Intent intent = new Intent("tv.zalvetra.service.COMMUNITY_CONTENT");
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        // Marks that a bind was requested, whatever bindService returns; runWhenConnected checks
        // it before binding.
        bindStarted = true;
    }

    /**
     * page and resultsPerPage are handed to SearchTask as its offset and limit.
     */
    public void search(String query, String category, int page, int resultsPerPage,
            SearchListener listener) {
        runWhenConnected(new SearchTask(this, query, category, page, resultsPerPage, listener));
    }

    public void fetchMod(String uuid, String secret, SearchListener listener) {
        runWhenConnected(new FetchModRunnable(this, uuid, secret, listener));
    }

    public void fetchModList(String secret, String listKey, SearchListener listener) {
        runWhenConnected(new FetchModListRunnable(this, secret, listKey, listener));
    }
    
    public void listInstalled(String appUuid, SearchListener listener) {
        runWhenConnected(new InstalledListRunnable(this, appUuid, listener));
    }

    public void listAllInstalled(SearchListener listener) {
        runWhenConnected(new AllInstalledRunnable(this, listener));
    }

    public void deleteAllMods(String uuid) {
        runWhenConnected(new DeleteAllModsRunnable(this, uuid));
    }

    // queues the action until the service is bound
    private void runWhenConnected(Runnable r) {
        if (service == null) {
            synchronized (this) {
                if (!bindStarted) {
                    bindToService();
                }
            }
            // Queued actions run in the order added once onServiceConnected is called.
            pendingActions.add(r);
        } else {
            r.run();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Set before draining, so the queued actions and any request made during the drain see a
        // non-null service and run directly.
        service = OuyaContentServiceStub.asInterface(binder);
        while (!pendingActions.isEmpty()) {
            Runnable action = (Runnable) pendingActions.pop();
            action.run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

}
