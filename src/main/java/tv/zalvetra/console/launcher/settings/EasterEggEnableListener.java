package tv.zalvetra.console.launcher.settings;

import android.content.DialogInterface;

class EasterEggEnableListener implements DialogInterface.OnClickListener {
    final EasterEggItemClickListener parent;
    final String eggName;

    EasterEggEnableListener(EasterEggItemClickListener parent, String eggName) {
        this.parent = parent;
        this.eggName = eggName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preference is written before refreshSettings, and the adapter is refreshed last, so the
        // list shows the new state.
        parent.eggs.setBooleanPreference(eggName, true);
        parent.eggs.refreshSettings();

        parent.adapter.notifyDataSetChanged();
    }
}
