/*
 * Supplies the Prefs field of SettingsFragment, which asks for it through
 * App.appComponent.inject(this) in its onCreate. Each injectMembers call resolves prefsProvider
 * once and writes the result via injectPrefs; a second call simply overwrites the field.
 */
package panama.android.notes;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.support.Prefs;

/**
 * Sets prefs on a SettingsActivity.SettingsFragment. The fields are written directly, so they
 * must stay non-private and non-final.
 */
public final class SettingsActivity_SettingsFragment_MembersInjector implements MembersInjector<SettingsActivity.SettingsFragment> {
    private final Provider<Prefs> prefsProvider;

    public SettingsActivity_SettingsFragment_MembersInjector(Provider<Prefs> prefsProvider) {
        this.prefsProvider = prefsProvider;
    }

    public static MembersInjector<SettingsActivity.SettingsFragment> create(Provider<Prefs> prefsProvider) {
        return new SettingsActivity_SettingsFragment_MembersInjector(prefsProvider);
    }

    @Override
    public void injectMembers(SettingsActivity.SettingsFragment instance) {
        injectPrefs(instance, prefsProvider.get());
    }

    /**
     * Static, so the value can be set without an injector instance.
     */
    public static void injectPrefs(SettingsActivity.SettingsFragment instance, Prefs prefs) {
        instance.prefs = prefs;
    }
}
