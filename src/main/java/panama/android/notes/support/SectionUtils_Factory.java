/*
 * Dagger factory that always returns the SectionUtils.INSTANCE singleton, and is itself a single
 * static instance.
 */
package panama.android.notes.support;

import dagger.internal.Factory;

public final class SectionUtils_Factory implements Factory<SectionUtils> {
  private static final SectionUtils_Factory INSTANCE = new SectionUtils_Factory();

  @Override
  public SectionUtils get() {
    return SectionUtils.INSTANCE;
  }

  public static Factory<SectionUtils> create() {
    return INSTANCE;
  }
}
