/*
 * Starts the imported game-center SDK from launch parameters. It also supplies the main-thread
 * handler, lock and processing flag that RequestQueue and QueueDrainer share. start reads an app
 * id and key from the Bundle, passes them with an option to a MiAppInfo, and hands that object and
 * the context to the SDK call at the end.
 */
package tv.zalvetra.console.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

class XiaomiSdkDelegate extends ActivityRequest {

    static void debug(String message) {
        log(message, null);
    }

    private static void log(String message, Throwable t) {
        // Messages are written only when the tag is loggable at DEBUG, so debug calls produce no
        // output when that level is off.
        if (Log.isLoggable("OUYA-XRF", Log.DEBUG)) {
            if (t != null) {
                Log.d("OUYA-XRF", message, t);
            } else {
                Log.d("OUYA-XRF", message);
            }
        }
    }

    /**
     * APP ID
     */
    private String appId;
    /**
     * APP KEY
     */
    private String appKey;

    /**
     * Bound to the main looper, so drainer passes posted here run on the main thread whichever
     * thread created the delegate.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Monitor held by QueueDrainer for its whole pass, so that passes do not overlap.
     */
    final Object lock = new Object();

    boolean processing;

    XiaomiSdkDelegate(ApiSession apiSession) {
        super(apiSession);
    }

    @Override
    void start(Context context, Bundle params) {
        // getString returns null for an absent key, and that null is passed on to MiAppInfo; a
        // null params Bundle throws NullPointerException here.
        appId = params.getString("tv.zalvetra.xiaomi_app_id");
        appKey = params.getString("tv.zalvetra.xiaomi_app_key");

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.a(appId);
        appInfo.b(appKey);

        appInfo.a(com.xiaomi.gamecenter.sdk.entry.c.offline);

        com.xiaomi.gamecenter.sdk.e.a(context, appInfo);
    }

    @Override
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    RequestHandler createHandler() {
        return new RequestQueue(this, this);
    }
}
