package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land")
public class DetailsActivityTest {
    static void pump(int n) {
        Application app = RuntimeEnvironment.getApplication();
        for (int k = 0; k < n; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("SERVICE " + i);
                if (!Host.startService(app, i) && i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                    try {
                        Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                        Robolectric.buildService(cls, i).create().startCommand(0, 0);
                    } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
                }
            }
            try { Thread.sleep(20); } catch (InterruptedException e) {}
        }
    }
    static void buttons(DetailsActivity a, String label) {
        StringBuilder b = new StringBuilder("BUTTONS " + label + ":");
        ViewGroup bar = (ViewGroup) a.findViewById(tv.zalvetra.console.R.id.details_button_bar);
        collect(bar, b);
        System.out.println(b);
    }
    static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(" [").append(((TextView) v).getText()).append(v.isEnabled() ? "" : " (off)").append("]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }
    @Test
    public void scratch() {
        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/details?app=tv.zalvetra.sample.skyracer"))).setup().get();
        pump(30);
        buttons(a, "loaded");
        a.downloadButton.performClick();
        pump(25); buttons(a, "after download");
        a.findViewById(tv.zalvetra.console.R.id.details_play).performClick(); pump(10);
        System.out.println("PLAYDLG " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " hw=" + tv.zalvetra.console.api.ApiSession.getInstance().isOuyaHardware());
        System.out.println("STARTED " + shadowOf(a).getNextStartedActivity() + " / " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        a.favoriteButton.performClick(); pump(10); buttons(a, "after fav");
        a.favoriteButton.performClick(); pump(10); buttons(a, "after fav2");
        a.removeButton.performClick(); pump(10); buttons(a, "after remove");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d != null && d.isShowing()));
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag("dialog");
        System.out.println("FRAG " + f);
        
    }
}
