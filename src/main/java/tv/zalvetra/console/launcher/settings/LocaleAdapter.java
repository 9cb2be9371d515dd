/*
 * Lists the system asset locales that have both a language and a country, showing each name in its
 * own language with a capital first letter. Positions map straight to ids and to Locale objects.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Locale;

import tv.zalvetra.console.R;
import tv.zalvetra.console.widgets.OuyaTextView;

class LocaleAdapter extends BaseAdapter {

    final LocaleActivity activity;
    ArrayList locales;

    public LocaleAdapter(LocaleActivity activity) {
        super();
        this.activity = activity;
        String[] s = Resources.getSystem().getAssets().getLocales();
        locales = new ArrayList();
        for (String l : s) {
            // only entries with a language and a country part, e.g. 'zz-ZZ'
            if (l.length() == 5) {
                // Five characters means a two-letter language, a separator and a two-letter
                // country. So "en-US" becomes Locale("en", "US"), while "en" or longer tags are
                // skipped.
                Locale loc = new Locale(l.substring(0, 2), l.substring(3, 5));
                locales.add(loc);
            }
        }
    }

    @Override
    public int getCount() {
        return locales.size();
    }

    @Override
    public Object getItem(int i) {
        return locales.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Locale loc = (Locale)locales.get(i);
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.list_item_language, null);
        }
        OuyaTextView tv = (OuyaTextView)convertView.findViewById(R.id.language_name);
        // The name is given in the locale itself, so French shows as "français" before the first
        // letter is raised to "Français".
        String langName = loc.getDisplayLanguage(loc);
        // the first char of the lang name should be upper case.
        langName = langName.substring(0,1).toUpperCase() + langName.substring(1);
        tv.setText(langName);
        return convertView;
    }

    public Locale getLocale(int position) {
        return (Locale) locales.get(position);
    }

}
