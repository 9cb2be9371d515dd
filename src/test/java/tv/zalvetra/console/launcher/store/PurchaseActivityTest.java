package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.internal.ResultListener;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.StoreService;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PurchaseActivityTest {
    private static PurchaseActivity purchase(String uri) {
        PurchaseActivity a = Robolectric.buildActivity(PurchaseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        // Stops idling as soon as the activity finishes, so the result code is read right after
        // the activity ends.
        for (int i = 0; i < 10 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    @Test
    public void anUnpaidPurchaseEndsCancelled() {
        PurchaseActivity a = purchase("ouya://launcher/purchase?developer=dev-lanternkit&product=puzzlegarden_full");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void aLinkWithoutDeveloperEndsCancelled() {
        PurchaseActivity a = purchase("ouya://launcher/purchase?product=puzzlegarden_full");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void aStoreThatSaysPaidIsStillRefusedWithoutTheKey() {
        // Idling first lets queued startup work run before the store service is replaced through
        // the shared connection instance.
        shadowOf(Looper.getMainLooper()).idle();
        // a store that answers every purchase as paid, echoing the request id unsigned
        PurchaseServiceConnection.getInstance(RuntimeEnvironment.getApplication()).onServiceConnected(
                new ComponentName(Host.FRAMEWORK, "tv.zalvetra.console.service.store.StoreService"), new StoreService() {
                    @Override
                    public void developerPurchase(String developerId, Purchasable purchasable, ResultListener cb) {
                        // Reads the purchasable's private uuid so the answer echoes the request id
                        // and matches it; that leaves the signature as the thing the activity must
                        // refuse.
                        String uuid = ReflectionHelpers.getField(purchasable, "uuid");
                        Bundle b = new Bundle();
                        // The result is a JSON object with a "payload" string and a "signature"
                        // string. The payload is itself JSON text holding the uuid, which is why
                        // its quotes are escaped twice.
                        b.putString(ResultListener.KEY_RESULT, "{\"payload\":\"{\\\"uuid\\\":\\\"" + uuid + "\\\"}\",\"signature\":\"AAAA\"}");
                        try {
                            cb.onSuccess(b);
                        } catch (RemoteException e) {
                            throw new AssertionError(e);
                        }
                    }
                });

        PurchaseActivity a = purchase("ouya://launcher/purchase?developer=dev-lanternkit&product=puzzlegarden_full");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
