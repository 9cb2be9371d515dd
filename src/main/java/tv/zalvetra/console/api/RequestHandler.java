/*
 * Base for handlers tied to one ActivityRequest; its Handler uses the main looper, which lets
 * subclasses post to the UI thread.
 */
package tv.zalvetra.console.api;

import android.os.Handler;
import android.os.Looper;

public abstract class RequestHandler
{
    protected final ActivityRequest request;
    protected final Handler handler;

    public RequestHandler(ActivityRequest request)
    {
        this.request = request;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public abstract void execute();
}
