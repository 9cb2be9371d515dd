package tv.zalvetra.console.launcher.developer.http;

import a.a.a.a_2;
import a.a.a.l;
import a.a.a.o;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import tv.zalvetra.console.util.StorageSpace;
import tv.zalvetra.console.util.StorageUtils;

public class MakeServer extends a_2 {
    private static final String TAG = MakeServer.class.getSimpleName();


    private Context context;
    private HashMap handlers;
    private SparseArray errorHandlers;

    public MakeServer(Context context) {
        super(10000);
        this.context = context;
        handlers = new HashMap();
        errorHandlers = new SparseArray();

        // Add dynamic handlers
        registerHandler(new ApkUploadHandler(context));

        // Add error handlers
        registerErrorHandler(404, new StaticFileHandler(context, "404.html"));
    }

    @Override
    public void a() throws IOException {
        super.a();
        Log.d(TAG, "Starting HTTP server");
    }

    @Override
    public void b() {
        super.b();
        Log.d(TAG, "Stopping HTTP server");
    }

    private void registerHandler(BaseHandler handler) {
        handlers.put(handler.getPath(), handler);
    }

    private void registerErrorHandler(int code, BaseHandler handler) {
        errorHandlers.put(code, handler);
    }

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
    public o a(l request) {
        Log.d(TAG, request.f() + " " + request.e());

        String uri = request.e();

        String path = uri.substring(1); //remove leading /

        o response = null;
        if (path.equals("")) {
            response = new StaticFileHandler(context, "index.html").handle(request);
        } else if (assetExists(path)) {
            Map params = new HashMap();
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
            response = ((BaseHandler)handlers.get(uri)).handle(request);
        } else {
            BaseHandler handler = (BaseHandler)errorHandlers.get(404);
            if (handler != null) {
                response = handler.handle(request);
            } else {
                Log.w(TAG, "No response created!");
            }
        }
        return response;
    }
}
