/*
 * Checks that each launch of ToggleSafeZoneActivity flips the safe-zone overlay. The first launch
 * starts SafeZoneService and finishes at once. Creating the service attaches a frame whose child
 * is inset by the safe-zone margin dimensions. A second launch stops the service rather than
 * starting it again. The service is built separately with the intent the activity sent, because
 * Robolectric records started services without running them.
 */
package tv.zalvetra.console.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land-television")
public class ToggleSafeZoneActivityTest {
    /**
     * Counts the recorded start intents aimed at SafeZoneService by class name. Intents with no
     * explicit component are skipped, so they neither count nor throw.
     */
    private static int safeZoneStarts(Application app) {
        int n = 0;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && SafeZoneService.class.getName().equals(i.getComponent().getClassName())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void eachLaunchTogglesTheSafeZoneOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Robolectric.buildActivity(ToggleSafeZoneActivity.class).setup().get().isFinishing());
        assertEquals(1, safeZoneStarts(app));
        Intent started = new Intent(app, SafeZoneService.class);

        // create() alone runs the service's onCreate, which is where the overlay must already be
        // attached to the window.
        ServiceController<SafeZoneService> service = Robolectric.buildService(SafeZoneService.class, started).create();
        FrameLayout overlay = service.get().safeZoneView;
        assertTrue(overlay.isAttachedToWindow());
        View zone = overlay.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) zone.getLayoutParams();
        // The child's left and top margins must match the horizontal and vertical safe-zone
        // dimensions in pixels, for this 1280x720 television configuration.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.safe_zone_margin_horizontal), lp.leftMargin);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.safe_zone_margin_vertical), lp.topMargin);

        Robolectric.buildActivity(ToggleSafeZoneActivity.class).setup();
        // The count staying at 1 shows that the second launch sent no new start; the next check
        // shows it sent a stop instead.
        assertEquals(1, safeZoneStarts(app));
        assertEquals(SafeZoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service must detach the overlay from the window.
        service.destroy();
        assertTrue(!overlay.isAttachedToWindow());
    }
}
