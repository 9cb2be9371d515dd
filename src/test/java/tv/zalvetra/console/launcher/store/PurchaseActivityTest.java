package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PurchaseActivityTest {
    private static PurchaseActivity purchase(String uri) {
        PurchaseActivity a = Robolectric.buildActivity(PurchaseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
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
}
