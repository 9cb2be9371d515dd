/*
 * Draws the safe zone over everything on screen: a full-screen transparent system overlay window
 * holding one translucent green rectangle inset by the safe-zone margins. The window is added in
 * onCreate and removed in onDestroy, so the overlay is visible exactly while the service runs.
 */
package tv.zalvetra.console.launcher;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import tv.zalvetra.console.R;

/**
 * Service that shows the OUYA "safe zone" as a system overlay.
 */
public class SafeZoneService extends Service {
    FrameLayout safeZoneView;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through startService and stopService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        safeZoneView = new FrameLayout(this);
        safeZoneView.setBackgroundColor(Color.TRANSPARENT);
        // The system overlay window type draws above other windows. FLAG_NOT_FOCUSABLE keeps it
        // from taking key input from the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(safeZoneView, params);

        int marginHorizontal = getResources().getDimensionPixelSize(R.dimen.safe_zone_margin_horizontal);
        int marginVertical = getResources().getDimensionPixelSize(R.dimen.safe_zone_margin_vertical);

        View actualSafeZone = new View(this);
        // Alpha 64 out of 255 is about a quarter opaque, so the screen stays visible through the
        // green.
        actualSafeZone.setBackgroundColor(Color.argb(64, 0, 255, 0));

        FrameLayout.LayoutParams safeZoneParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // Equal margins on opposite sides centre the green area. Whatever lies outside it marks
        // the region beyond the safe zone.
        safeZoneParams.setMargins(marginHorizontal, marginVertical, marginHorizontal,
                marginVertical);
        actualSafeZone.setLayoutParams(safeZoneParams);

        safeZoneView.addView(actualSafeZone);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy call that arrives before onCreate assigned the view.
        if (safeZoneView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(safeZoneView);
        }
    }
}
