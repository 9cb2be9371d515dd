/*
 * Shows the resolution menu, passes its clicks to ResolutionClickListener and shows A and B on the
 * controller legend. saveValue hands a chosen value to a ResolutionChangeTask, which runs
 * asynchronously.
 */
package tv.zalvetra.console.launcher.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ui.MenuView;

public class ResolutionActivity extends OuyaActivity {

    /**
     * Static and package-visible, so other classes in this package can reach this provider URI.
     */
    static final Uri SETTINGS_URI = Uri.parse("content://tv.zalvetra.settings/values/set");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resolution);

        MenuView menu = (MenuView) findViewById(R.id.menu_items);
        menu.setItemClickedListener(new ResolutionClickListener(this));

        getControllerLegend().setVisibleButtons(
                KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.KEYCODE_BUTTON_B);
    }

    final void saveValue(String value) {
        // A one-element array is the same as passing the value as the single vararg.
        new ResolutionChangeTask(this).execute(new String[]{value});
    }

}
