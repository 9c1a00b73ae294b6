package helpers;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The system's locales, and applying a chosen locale to the app's resources.
 */
public class LanguageUtils {
    private static final LanguageUtils INSTANCE = new LanguageUtils();

    public static LanguageUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The system locale at the given place in the user's language list.
     */
    public Locale getSystemLocale(int index) {
        // Index 0 is the user's first choice in the system language list.
        return Resources.getSystem().getConfiguration().getLocales().get(index);
    }

    public static void applyLocale(Activity activity, Locale locale) {
        Locale.setDefault(locale);
        // Both the activity's and the application's resources are updated, so strings loaded
        // through either context follow the new locale.
        update(activity.getResources(), locale);
        update(activity.getApplicationContext().getResources(), locale);
    }

    private static void update(Resources resources, Locale locale) {
        // Works on a copy of the current configuration, so only the locale changes.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
