/*
 * Base for the server's request handlers: a subclass names its path and builds a NanoHTTPD
 * Response. It gets helpers that read assets as text, open them as streams and fill {{name}}
 * placeholders. The Context is held weakly, so every helper returns null once it has been
 * collected.
 */
package tv.zalvetra.console.launcher.developer.http;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public abstract class BaseHandler {
    private static final String TAG = BaseHandler.class.getSimpleName();

    private WeakReference contextRef;

    public BaseHandler(Context context) {
        contextRef = new WeakReference(context);
    }

    public abstract String getPath();
    public abstract Response handle(IHTTPSession request);

    /**
     * Reads the asset line by line and appends '\n' to each line. It returns null when the context
     * is gone or the asset can't be opened.
     */
    protected String readAsset(String fileName) {
        String asset = null;

        Context context = (Context) contextRef.get();
        if (context == null) {
            return null;
        }

        StringBuilder buf = new StringBuilder();
        try {
            InputStream json = context.getAssets().open(fileName);
            Scanner s = new Scanner(json);
            while (s.hasNextLine()) {
                buf.append(s.nextLine()).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to load " + fileName, e);
            return null;
        }
        asset = buf.toString();

        return asset;
    }

    /**
     * Unlike readAsset, a missing asset is thrown as IOException to the caller.
     */
    protected InputStream openAsset(String fileName) throws IOException {
        InputStream asset = null;
        Context context = (Context) contextRef.get();
        if (context == null) {
            return null;
        }

        asset = context.getAssets().open(fileName);

        return asset;
    }

    /**
     * Replaces each {{key}} with its value; for example, {{internalSpace}} becomes "1024".
     */
    protected String renderTemplate(String fileName, Map params) {
        String template = readAsset(fileName);
        Set paramKeySet = params.keySet();
        Iterator iter = paramKeySet.iterator();
        while (iter.hasNext()) {
            String name = (String)iter.next();
            // The value is used as a replaceAll replacement string, where $ and \ have special
            // meaning.
            template = template.replaceAll(String.format("\\{\\{%s\\}\\}", name), (String)params.get(name));
        }

        return template;
    }

    protected Context getContext() {
        return (Context) contextRef.get();
    }

}
