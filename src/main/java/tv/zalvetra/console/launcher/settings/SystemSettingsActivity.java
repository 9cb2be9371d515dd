/*
 * Builds the system settings menu. It inflates the layout and hides the language, system update,
 * development and reset entries when ApiSession reports a non-supported device. Menu clicks go to
 * SystemSettingsClickListener, and the controller legend shows A and B.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ui.MenuView;

public class SystemSettingsActivity extends OuyaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_settings);

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> launchers = getPackageManager().queryIntentActivities(homeIntent, 0);
        if (launchers.size() > 1) {
        }

        // The check runs once in onCreate, so hidden entries stay hidden for this activity
        // instance.
        if (!ApiSession.getInstance().isOuyaDevice()) {
            // ouya-only menu items
            findViewById(R.id.language_button).setVisibility(View.GONE);
            // GONE removes the entries from the layout, so the remaining items close up without
            // blank gaps.
            findViewById(R.id.system_updates_button).setVisibility(View.GONE);
            findViewById(R.id.development_settings_button).setVisibility(View.GONE);
            findViewById(R.id.reset_button).setVisibility(View.GONE);
        }

        MenuView menu = (MenuView) findViewById(R.id.menu_items);
        menu.setItemClickedListener(new SystemSettingsClickListener(this));

        // Only A and B are listed on the legend for this screen.
        getControllerLegend().setVisibleButtons(
                KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.KEYCODE_BUTTON_B);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
