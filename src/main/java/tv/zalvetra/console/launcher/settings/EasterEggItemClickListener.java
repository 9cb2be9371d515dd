/*
 * Handles taps on the easter-egg list. The tapped row's name becomes the title of an On/Off
 * dialog. Its buttons, through EasterEggEnableListener and EasterEggDisableListener, write that
 * egg's boolean preference and refresh the list. Those listeners read eggs and adapter through
 * this object, so both fields stay package-visible.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;
import android.widget.AdapterView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

class EasterEggItemClickListener implements AdapterView.OnItemClickListener {
    final EasterEggs eggs;
    final EasterEggAdapter adapter;

    EasterEggItemClickListener(EasterEggs eggs, EasterEggAdapter adapter) {
        this.eggs = eggs;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items must be Strings, and the name serves as both the dialog title and the
        // preference key.
        final String eggName = (String) adapter.getItem(position);

        // EasterEggs serves as the Context for the dialog.
        new OuyaAlertBuilder(eggs)
                .setTitle(eggName)
                .setMessage(R.string.set_easter_egg_state)
                .setPositiveButton(R.string.on,
                        new EasterEggEnableListener(this, eggName))
                .setNegativeButton(R.string.off,
                        new EasterEggDisableListener(this, eggName))
                .show();
    }
}
