/*
 * NanoHTTPD server on port 10000. It serves the upload web page from assets under html/make,
 * routes /upload to ApkUploadHandler and answers anything else with a 404 page. Each connection's
 * input stream is wrapped in a counting stream. During an upload POST, serve turns counting on, so
 * every body read becomes a progress event, and surrounds the handler call with a started event
 * and a complete or failed event. All events go through notifier, which passes them to the
 * listeners the fragment adds and removes.
 */
package tv.zalvetra.console.launcher.developer.http;

import fi.iki.elonen.NanoHTTPD;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.zalvetra.console.util.StorageSpace;
import tv.zalvetra.console.util.StorageUtils;

public class MakeServer extends NanoHTTPD {
    private static final String TAG = MakeServer.class.getSimpleName();


    private Context context;
    /**
     * Dynamic handlers keyed by their getPath value and matched against the full request URI.
     */
    private HashMap handlers;
    /**
     * Error handlers keyed by HTTP status code; only 404 is registered.
     */
    private SparseArray errorHandlers;
    /**
     * Copy-on-write, so connection threads can iterate while the UI thread adds or removes
     * listeners.
     */
    private final CopyOnWriteArrayList<UploadListener> uploadListeners = new CopyOnWriteArrayList<UploadListener>();
    /** The counting stream of the connection served on this thread. */
    private static final ThreadLocal<UploadInputStream> currentStream = new ThreadLocal<UploadInputStream>();
    /**
     * A single fan-out listener, given to ApkUploadHandler and also called by serve.
     */
    final UploadListener notifier = new UploadNotifier();

    public MakeServer(Context context) {
        super(10000);
        this.context = context;
        handlers = new HashMap();
        errorHandlers = new SparseArray();

        // Add dynamic handlers
        registerHandler(new ApkUploadHandler(context, notifier));

        // Add error handlers
        registerErrorHandler(404, new StaticFileHandler(context, "404.html"));
    }

    @Override
    public void start() throws IOException {
        super.start();
        Log.d(TAG, "Starting HTTP server");
    }

    @Override
    public void stop() {
        super.stop();
        Log.d(TAG, "Stopping HTTP server");
    }

    public void addUploadListener(UploadListener listener) {
        // addIfAbsent keeps a listener from getting every event twice when onResume runs again.
        uploadListeners.addIfAbsent(listener);
    }

    public void removeUploadListener(UploadListener listener) {
        uploadListeners.remove(listener);
    }

    @Override
    protected ClientHandler createClientHandler(Socket socket, InputStream inputStream) {
        // Every connection's stream is wrapped, so counting can be turned on for whichever request
        // turns out to be an upload.
        return super.createClientHandler(socket, new UploadInputStream(inputStream));
    }

    private void registerHandler(BaseHandler handler) {
        handlers.put(handler.getPath(), handler);
    }

    private void registerErrorHandler(int code, BaseHandler handler) {
        errorHandlers.put(code, handler);
    }

    /**
     * Only an existing asset opens, and the stream is closed again at once.
     */
    private boolean assetExists(String fileName) {
        InputStream asset = null;
        boolean result = false;
        try {
            asset = context.getAssets().open(String.format("html/make/%s", fileName));
            if (asset != null) {
                result = true;
            }
        } catch (IOException e) {
            // No asset
        } finally {
            if (asset != null) {
                try {
                    asset.close();
                } catch (IOException e) {

                }
            }
        }
        return result;
    }

    @Override
    public Response serve(IHTTPSession request) {
        Log.d(TAG, request.getMethod() + " " + request.getUri());

        String uri = request.getUri();

        // Drops the first character; for example, /upload.js becomes upload.js.
        String path = uri.substring(1); //remove leading /

        Response response = null;
        if (path.equals("")) {
            response = new StaticFileHandler(context, "index.html").handle(request);
        } else if (assetExists(path)) {
            Map params = new HashMap();
            // upload.js is rendered as a template with the free bytes on /data and on external
            // storage, with 0 for external storage when it is unavailable.
            if (path.contains("upload.js")) {
                long internalAvailableBytes = StorageSpace.getAvailableBytes(context, "/data");
                long externalAvailableBytes = 0L;
                if (StorageUtils.isExternalStorageAvailable()) {
                    externalAvailableBytes += StorageSpace.getAvailableBytes(context, Environment.getExternalStorageDirectory().getAbsolutePath());
                }

                params.put("internalSpace", Long.toString(internalAvailableBytes));
                params.put("externalSpace", Long.toString(externalAvailableBytes));
            }
            response = new StaticFileHandler(context, path, params).handle(request);
        } else if (handlers.containsKey(uri)) {
            // An upload is a POST that carries content-length; NanoHTTPD stores header names in
            // lower case.
            boolean upload = request.getMethod() == Method.POST && request.getHeaders().containsKey("content-length");
            // count() stores the stream each time bytes are read on this thread; a null here only
            // skips counting.
            UploadInputStream stream = currentStream.get();
            if (upload) {
                // The announced total, for example 2048 for a 2 KB body, is what the fragment
                // divides progress by.
                long total = Long.parseLong(request.getHeaders().get("content-length"));
                notifier.onUploadStarted(total);
                if (stream != null) {
                    // Resets received to 0, so the counts cover only this request's body reads.
                    stream.startCounting();
                }
            }
            // The handler's parseBody reads the body through the counting stream and so produces
            // the progress events.
            response = ((BaseHandler)handlers.get(uri)).handle(request);
            if (upload) {
                if (stream != null) {
                    stream.stopCounting();
                }
                // A null response, which ApkUploadHandler returns on any failure, is reported as a
                // failed upload.
                if (response != null) {
                    notifier.onUploadComplete();
                } else {
                    notifier.onUploadFailed();
                }
            }
        } else {
            // Unknown paths get the 404 handler's page, with the status set to NOT_FOUND.
            BaseHandler handler = (BaseHandler)errorHandlers.get(404);
            if (handler != null) {
                response = handler.handle(request);
                if (response != null) {
                    response.setStatus(Response.Status.NOT_FOUND);
                }
            } else {
                Log.w(TAG, "No response created!");
            }
        }
        return response;
    }

    /** Counts the bytes of an upload body as the connection reads them. */
    private class UploadInputStream extends FilterInputStream {
        /**
         * Set by serve and read by count, both on the same connection thread.
         */
        private boolean counting;
        private long received;

        UploadInputStream(InputStream in) {
            super(in);
        }

        void startCounting() {
            received = 0;
            counting = true;
        }

        void stopCounting() {
            counting = false;
        }

        @Override
        public int read() throws IOException {
            // Only a real byte is counted, never the -1 that marks the end of the stream.
            int b = super.read();
            if (b >= 0) {
                count(1);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            if (n > 0) {
                count(n);
            }
            return n;
        }

        private void count(int n) {
            // Records this stream as the current thread's, which serve fetches later.
            currentStream.set(this);
            // Outside an upload bytes go uncounted; during one, reads of 16384 and then 1000 bytes
            // report 16384 and then 17384.
            if (counting) {
                received += n;
                notifier.onUploadProgress(received);
            }
        }
    }

    /** Hands each upload event on to every registered listener. */
    private class UploadNotifier implements UploadListener {
        @Override
        public void onUploadStarted(long total) {
            // Events reach listeners on the calling connection thread, in the order they were
            // added.
            for (UploadListener l : uploadListeners) l.onUploadStarted(total);
        }

        @Override
        public void onUploadProgress(long received) {
            for (UploadListener l : uploadListeners) l.onUploadProgress(received);
        }

        @Override
        public void onUploadProcessing() {
            for (UploadListener l : uploadListeners) l.onUploadProcessing();
        }

        @Override
        public void onUploadComplete() {
            for (UploadListener l : uploadListeners) l.onUploadComplete();
        }

        @Override
        public void onUploadFailed() {
            for (UploadListener l : uploadListeners) l.onUploadFailed();
        }
    }
}
