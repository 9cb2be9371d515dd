/*
 * Serves one asset from html/make, chosen at construction, with a Content-Type looked up from its
 * extension. With parameters the asset is rendered through renderTemplate into a fixed-length
 * response; without them the asset stream is sent chunked. getPath returns null, so MakeServer
 * creates these per request or registers one as the 404 handler, never by path.
 */
package tv.zalvetra.console.launcher.developer.http;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StaticFileHandler extends BaseHandler {
    private static final String TAG2 = StaticFileHandler.class.getSimpleName();
    private String path;
    private Map params;
    /**
     * Maps extension to MIME type; an unknown extension gives a null type.
     */
    private static final HashMap mimeTypes = new HashMap();

    static {
        mimeTypes.put("html", "text/html");
        mimeTypes.put("css",  "text/css");
        mimeTypes.put("js",   "application/javascript");
        mimeTypes.put("png",  "image/png");
        mimeTypes.put("jpg",  "image/jpeg");
        mimeTypes.put("svg",  "image/svg+xml");
        mimeTypes.put("eot",  "font/eot");
        mimeTypes.put("ttf",  "font/ttf");
        mimeTypes.put("woff", "font/woff");
    }

    public StaticFileHandler(Context context, String path) {
        this(context, path, new HashMap());
    }

    public StaticFileHandler(Context context, String path, Map params) {
        super(context);
        this.path = path;
        this.params = params;
    }

    @Override
    public String getPath() { return null; }

    @Override
    public Response handle(IHTTPSession request) {
        Response response = null;
        String fileName = String.format("html/make/%s", path);

        // Takes the text after the last dot, so app.min.js gives js; with no dot, idx is -1 and
        // the whole path is used.
        int idx = path.lastIndexOf('.');
        String fileExt = path.substring(idx + 1);

        try {
            // A non-empty map selects templating; the two-argument constructor passes an empty
            // map.
            if (params.size() > 0) {
                response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, (String)mimeTypes.get(fileExt), renderTemplate(fileName, params));
            } else {
                response = NanoHTTPD.newChunkedResponse(Response.Status.OK, (String)mimeTypes.get(fileExt), openAsset(fileName));
            }
        } catch (IOException e) {
            // An asset that can't be opened is only logged, and the method returns null.
            Log.e(TAG2, "Couldn't open static file: " + path);
        }

        return response;
    }
}
