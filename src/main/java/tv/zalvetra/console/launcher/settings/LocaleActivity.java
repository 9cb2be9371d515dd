/*
 * Lets the user pick a UI language from LocaleAdapter and applies it system-wide. onCreate
 * preselects the row matching the current configuration's language and hands clicks to
 * LocaleItemClickListener. setLocale calls LocalePicker.updateLocale through reflection. When a
 * configuration change reaches onConfigurationChanged, the screen marks the store cache invalid
 * and then either finishes or, for a non-English language, first shows a notice that some games
 * aren't localized.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

public class LocaleActivity extends OuyaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale);

        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);

        LocaleAdapter adapter = new LocaleAdapter(this);

        ListView list = (ListView) findViewById(R.id.languages);
        list.setAdapter(adapter);
        // Row 0 is the fallback when no adapter locale shares the current language.
        list.setSelection(0);

        Locale configLocale = getResources().getConfiguration().locale;
        for (int i=0; i < adapter.getCount(); ++i) {
            // Only language codes are compared, so a regional variant such as en-GB matches the
            // first English entry.
            if (adapter.getLocale(i).getLanguage().equals(configLocale.getLanguage())) {
                list.setSelection(i);
                break;
            }
        }

        list.setOnItemClickListener(new LocaleItemClickListener(this, adapter));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CacheTicklerService.markCacheInvalid();

        // English closes the screen at once; any other language keeps it open until the dialog's
        // OK or cancel listener acts.
        if (!newConfig.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            OuyaAlertBuilder alertBuilder = new OuyaAlertBuilder(LocaleActivity.this);
            alertBuilder.setMessage(R.string.some_games_arent_localized)
            .setPositiveButton(android.R.string.ok, new LocaleDialogClickListener(this))
            .setOnCancelListener(new LocaleCancelListener(this))
            .create()
            .show();
        } else {
            finish();
        }
    }

    void setLocale(Locale locale) {
        try
        {
            // The class is loaded by name at runtime, and any failure to find or call the method
            // is only printed, with nothing reported to the caller.
            Class<?> localePicker = Class.forName("com.android.internal.app.LocalePicker");
            Method m = localePicker.getMethod("updateLocale", Locale.class);
            // static method so invoke on class, not object
            m.invoke(null, locale);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
