/*
 * Builds VaultManager objects from Prefs alone, with no Context needed. The Prefs provider is
 * queried on every get(), and each call constructs a new VaultManager through newInstance().
 */
package panama.android.notes.support;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VaultManager_Factory implements Factory<VaultManager> {
  private final Provider<Prefs> prefsProvider;

  public VaultManager_Factory(Provider<Prefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public VaultManager get() {
    return newInstance(prefsProvider.get());
  }

  public static VaultManager_Factory create(Provider<Prefs> prefsProvider) {
    return new VaultManager_Factory(prefsProvider);
  }

  public static VaultManager newInstance(Prefs prefs) {
    return new VaultManager(prefs);
  }
}
