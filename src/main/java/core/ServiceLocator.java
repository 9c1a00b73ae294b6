package core;

import prefs.PreferenceStore;

/**
 * The app's shared services: the one preference store.
 */
public class ServiceLocator {
    /**
     * One store per locator. AppContext keeps one locator, so there is one store per process
     * unless register runs again.
     */
    private final PreferenceStore mPreferences = new PreferenceStore();

    public PreferenceStore getPreferences() {
        return mPreferences;
    }
}
