/*
 * Applies the locale picked from the list, unless its language matches the current one, in which
 * case the activity just closes.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

class LocaleItemClickListener implements AdapterView.OnItemClickListener {

    final LocaleActivity activity;
    final LocaleAdapter adapter;

    LocaleItemClickListener(LocaleActivity activity, LocaleAdapter ad) {
        this.activity = activity;
        adapter = ad;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Locale selectedLocale = adapter.getLocale(position);
        Locale currentLocale = activity.getResources().getConfiguration().locale;
        // Only languages are compared, so picking en_GB while en_US is active finishes without
        // changing the locale.
        if (selectedLocale.getLanguage().equals(currentLocale.getLanguage())) {
            activity.finish();
        } else {
            activity.setLocale(selectedLocale);
        }
    }

}
