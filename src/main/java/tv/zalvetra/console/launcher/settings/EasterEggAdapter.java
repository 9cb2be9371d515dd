/*
 * Lists easter-egg keys. Each row shows the key and whether the activity's easter-egg preferences
 * have it switched on.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.PseudoLocaleResources;

class EasterEggAdapter extends ArrayAdapter {

    final EasterEggs activity;
    EasterEggs context;

    public EasterEggAdapter (EasterEggs activity, EasterEggs context) {
        super(context, R.layout.list_item_easter_egg);
        this.activity = activity;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when possible and are inflated through PseudoLocaleResources only when
        // no old view is given.
        if (convertView == null) {
            convertView = PseudoLocaleResources.inflate(
                    activity.getLayoutInflater(), R.layout.list_item_easter_egg);
        }

        // Items are expected to be String keys; anything else fails this cast.
        String key = (String) getItem(position);

        ((TextView) convertView.findViewById(R.id.easter_egg)).setText(key);
        // A key missing from the preferences reads as false, so unknown eggs show as off.
        boolean on = activity.getEasterEggPreferences().getBoolean(key, false);
        TextView t = (TextView) convertView.findViewById(R.id.on_off);
        if (on) {
            t.setText(R.string.on);
        } else {
            t.setText(R.string.off);
        }

        return convertView;
    }
}
