/*
 * Process-wide singleton that binds to the content service and routes requests to it. initialize
 * binds and creates a main-looper Handler. Until onServiceConnected sets the service, work given
 * to runWhenConnected waits in a FIFO queue, which that callback drains after computing
 * availability and starting ProgressPollThread. The request and adapter classes read the
 * package-private service and handler fields to make calls and post answers back. Download
 * listeners are kept per mod as weak references, and onServiceDisconnected clears the service,
 * drops queued work and stops the poll thread.
 */
package tv.zalvetra.console.api.content;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import tv.zalvetra.console.internal.OuyaContentService;
import tv.zalvetra.console.internal.OuyaContentServiceStub;

public class OuyaContentManager implements ServiceConnection {
    static final String TAG = OuyaContentManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance, so all callers share the queue, listeners and connection state below.
     */
    private static final OuyaContentManager INSTANCE=new OuyaContentManager();

    public static OuyaContentManager getInstance() {
        return INSTANCE;
    }

    Context context;
    /**
     * Null until onServiceConnected and again after a disconnect; isServiceBound, runWhenConnected
     * and the deferring methods all test this null.
     */
    OuyaContentService service;
    /**
     * Set from the service's isReady answer on connect and cleared on disconnect. requestMod and
     * startDownload refuse work while it is false.
     */
    private boolean available;
    private PublicKey publicKey;

    /**
     * Obtained in initialize and used by loadScreenshots to open screenshot URIs.
     */
    private ContentResolver contentResolver;

    /**
     * Tasks waiting for the connection, run in insertion order by onServiceConnected on the thread
     * that delivers that callback, and discarded on disconnect.
     */
    private Queue<Runnable> pendingActions=new LinkedList<Runnable>();
    private ArrayList<ContentActionListener> availabilityListeners =new ArrayList<ContentActionListener>();
    /**
     * Bound to the main looper in initialize, and request classes post their answers here so
     * listeners run on the main thread.
     */
    Handler handler;

    /**
     * Held weakly so that a registration does not keep a listener alive. Every access in this
     * class locks on the map itself, and lookups depend on OuyaMod's equals and hashCode.
     */
    final HashMap<OuyaMod, ArrayList<WeakReference<ModProgressListener>>> downloadListeners=new HashMap<OuyaMod, ArrayList<WeakReference<ModProgressListener>>>();
    private ProgressPollThread pollingThread;

    private ActivityLifecycleListener lifecycleListener = new ActivityLifecycleListener(this);

    private OuyaContentManager() { }

    /**
     * Binds only while no service is held, then records the context, resolver, handler and key,
     * which onServiceConnected and later requests read. A repeated call before the connection
     * arrives passes the check again and binds once more.
     */
    public void initialize(Context context, PublicKey key) {
        if (!isServiceBound()) {
            Intent intent=new Intent("tv.zalvetra.service.COMMUNITY_CONTENT");
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);

            this.context=context;
            this.contentResolver=this.context.getContentResolver();
            this.handler=new Handler(context.getMainLooper());
            this.publicKey=key;
        }
    }

    /**
     * Reads false while a bind is still in progress, and true only between onServiceConnected and
     * onServiceDisconnected.
     */
    public boolean isServiceBound() {
        return this.service != null;
    }

    /**
     * When connected, the task runs at once on the caller's thread. Otherwise it waits until
     * onServiceConnected drains the queue, unless a disconnect clears it first.
     */
    private void runWhenConnected(Runnable task) {
        if (service == null) {
            pendingActions.add(task);
        }
        else {
            task.run();
        }
    }

    /**
     * Fails at once with error 6 while available is false. Because available is only set on
     * connect, a call made before the connection completes gets this error instead of being
     * queued.
     */
    public void requestMod(final String modUuid, final SearchListener callback) {
        if (!available) {
            callback.onError(6, "OuyaContent not available");
        }
        else {
            runWhenConnected(new RequestModRunnable(this, modUuid, callback));
        }
    }

    /**
     * The original mod and callback are wrapped in a ModRefreshCallback, so the fresh lookup's
     * answer goes to that wrapper first.
     */
    void requestDownloadUrl(OuyaMod remoteMod, SearchListener callback) {
        requestMod(remoteMod.getUuid(), new ModRefreshCallback(this, remoteMod, callback));
    }

    /**
     * Returns null when the service is unavailable or the remote call throws, and otherwise
     * returns the service's answer. A listener is registered only for a nonzero answer, so a zero
     * answer leaves none registered.
     */
    Long startDownload(OuyaMod mod, ModProgressListener listener) {
        Long result = null;

        if (available) {
            try {
                result = service.downloadMod(mod);
                if (result != 0) {
                    registerDownloadListener(mod, listener);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to initiate download", e);
            }
        }

        return result;
    }

    /**
     * Adds a weak reference under the map lock and creates the mod's list on first use.
     * Registering the same listener twice adds two entries.
     */
    void registerDownloadListener(OuyaMod mod, ModProgressListener listener) {
        synchronized (downloadListeners) {
            WeakReference<ModProgressListener> mlRef=new WeakReference<ModProgressListener>(listener);
            ArrayList<WeakReference<ModProgressListener>> list=downloadListeners.get(mod);

            if (list==null) {
                list=new ArrayList<WeakReference<ModProgressListener>>();
                downloadListeners.put(mod, list);
            }

            list.add(mlRef);
        }
    }

    /**
     * Walks the list backward so that removing by index does not skip the next element, and
     * removes every entry whose referent is this exact object. Entries whose referents were
     * collected stay in place, and an emptied list stays in the map.
     */
    void unregisterDownloadListener(OuyaMod mod, ModProgressListener listener) {
        synchronized (downloadListeners) {
            ArrayList<WeakReference<ModProgressListener>> list=downloadListeners.get(mod);
            if (list!=null) {
                for (int i=list.size()-1; i>=0; i--) {
                    if (list.get(i).get()==listener) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    /**
     * When unconnected, the queued task calls flagMod again, and by then onServiceConnected has
     * set service, so the second call goes through.
     */
    void flagMod(final OuyaMod mod) {
        // Waits for the connection like every other request.
        if (service == null) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    flagMod(mod);
                }
            });
            return;
        }
        try {
            service.flagMod(mod);
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to flag mod", e);
        }
    }

    void loadScreenshots(final OuyaMod mod) {
        // Before the connection the load waits in the queue; the screenshots appear in the mod's
        // live list once it runs.
        if (service == null) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    loadScreenshots(mod);
                }
            });
            return;
        }
        try {
            Uri[] ssl= service.getModScreenshotUris(mod);

            // A null or empty answer keeps the current screenshots. Only a non-empty answer clears
            // them before adding the new set, each named by its URI's last path segment.
            if (ssl!=null && ssl.length>0) {
                mod.clearScreenshots();
                for (Uri screenshotUri : ssl) {
                    // Each URI is opened read-only through the ContentResolver, and its bitmap is
                    // decoded straight from the descriptor.
                    ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(screenshotUri, "r");
                    mod.addScreenshot(screenshotUri.getLastPathSegment(),
                            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor()));
                    pfd.close();
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Couldn't open screenshot", e);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Couldn't open screenshot", e);
        } catch (IOException e) {
            // failures while closing the descriptor are ignored
        }
    }

    /**
     * Answers synchronously on the caller's thread when the bitmap is already loaded. Otherwise a
     * ScreenshotLoadTask runs now, or after the connection arrives.
     */
    void loadScreenshot(OuyaModScreenshot remote, ScreenshotListener callback) {
        if (remote.getBitmap()!=null) {
            callback.onLoaded(remote);
        }
        else {
            runWhenConnected(new ScreenshotLoadTask(this, remote, callback));
        }
    }

    /**
     * Wraps the mod and listener in a ModDeleteTask, which runs now or once the connection
     * arrives.
     */
    void queueModListener(OuyaMod mod, ModDeleteListener listener) {
        runWhenConnected(new ModDeleteTask(this, mod, listener));
    }

    /**
     * Ignored when a service is already held. service is set before the queue drains, so re-queued
     * calls such as flagMod find it non-null. Availability is computed before listeners and tasks
     * run, so any requestMod they make sees the new value.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (!isServiceBound()) {
            service = OuyaContentServiceStub.asInterface(binder);

            pollingThread=new ProgressPollThread(this);
            // The poll thread starts before availability is known and runs until a disconnect
            // interrupts it.
            pollingThread.start();

            ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleListener);

            try {
                // True only when the interface is non-null and isReady answers true.
                available = service != null && service.isReady();
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to determine OuyaContent availability. Disabling.");
                available=false;
            }

            // Listeners get onSuccess after connecting even when available has just come out
            // false.
            for (ContentActionListener l : availabilityListeners) {
                l.onSuccess();
            }

            // Each queued task runs inline on this thread, in the order it was queued.
            while (!pendingActions.isEmpty()) {
                Runnable action = pendingActions.remove();
                action.run();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        available = false;
        for (ContentActionListener l : availabilityListeners) {
            l.onFailure();
        }
        pendingActions.clear();

        pollingThread.interrupt();
        pollingThread=null;

        ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleListener);
    }
}
