/*
 * Lists the available easter-egg toggles and sets up a secret key combo. onCreate fills an
 * EasterEggAdapter with the names from getEggNames and attaches an item click listener and a key
 * listener to the list. It also registers the D-pad sequence up, up, down, down, left, right with
 * a CheatCodeDetector that fires PlayVideoCallback. setBooleanPreference writes to the same
 * easter-egg preferences that DeviceInfoActivity reads.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.util.CheatCodeDetector;

public class EasterEggs extends OuyaActivity {
    /**
     * Package-visible, and null until the end of onCreate assigns it.
     */
    CheatCodeDetector cheatCodeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_easter_eggs);

        ListView list = (ListView) findViewById(R.id.easter_egg_list);

        final EasterEggAdapter adapter = new EasterEggAdapter(this, this);
        list.setAdapter(adapter);

        String[] easterEggs = EasterEggs.getEggNames(this);

        List<String> eggItems = new ArrayList<String>();
        eggItems.addAll(Arrays.asList(easterEggs));
        // Adapter order follows getEggNames, so list position 0 is the toggle_ou_ya_bumpers label.
        adapter.addAll(eggItems);

        list.setOnItemClickListener(new EasterEggItemClickListener(this, adapter));
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);

        cheatCodeDetector = new CheatCodeDetector();
        cheatCodeDetector.addCombo(new PlayVideoCallback(this),
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
        list.setOnKeyListener(new EasterEggKeyListener(this));
    }

    /**
     * Returns localized labels, one entry at present, whose order defines the list positions.
     */
    public static String[] getEggNames(Context context) {
        return new String[] {
            context.getString(R.string.toggle_ou_ya_bumpers),
        };
    }

    public void setBooleanPreference(String key, boolean value) {
        SharedPreferences.Editor preferences = getEasterEggPreferences().edit();
        preferences.putBoolean(key, value);
        // commit writes synchronously, so the value is stored before this method returns.
        preferences.commit();
    }
}
