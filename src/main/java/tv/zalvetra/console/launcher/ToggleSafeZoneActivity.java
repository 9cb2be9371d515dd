/*
 * Turns the safe-zone overlay on or off and finishes at once. stopService returns false when the
 * service was not running, and only then is the service started.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ToggleSafeZoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toggleSafeZoneService();
        finish();
    }

    private void toggleSafeZoneService() {
        Intent safeZoneIntent = new Intent(this, SafeZoneService.class);
        if (!stopService(safeZoneIntent)) {
            startService(safeZoneIntent);
        }

    }
}
