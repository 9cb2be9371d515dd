// Stand-in for the console firmware's locale picker (com.android.internal.app.LocalePicker, which settings/LocaleActivity calls by reflection): the chosen locale becomes the system's configuration (robolectric.properties installs this shadow).
package tv.zalvetra.host;

import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The running activities then get the new configuration from the activity manager: the device host, or a test's ActivityController.configurationChange(). */
@Implements(className = "com.android.internal.app.LocalePicker", isInAndroidSdk = false)
public class ConsoleLocalePicker {
    @Implementation
    protected static void updateLocale(Locale locale) {
        // Keeps only language and region; the platform picker passes the whole locale on.
        RuntimeEnvironment.setQualifiers("+" + locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry()));
    }
}
