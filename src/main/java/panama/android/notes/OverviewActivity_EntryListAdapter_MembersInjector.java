/*
 * Supplies OverviewActivity's nested entry adapter with a category repository, preferences, an
 * attachment manager and a date helper, each taken from a Dagger provider when injectMembers runs.
 * The constructor and create take the same five providers in the same order, and that order must
 * be kept at both call sites.
 */
package panama.android.notes;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.support.AttachmentManager;
import panama.android.notes.support.DateUtils;
import panama.android.notes.support.Prefs;

/**
 * Injects the nested EntryListAdapter through AbstractEntryListAdapter's injector, which writes its
 * four fields.
 */
public final class OverviewActivity_EntryListAdapter_MembersInjector implements MembersInjector<OverviewActivity.EntryListAdapter> {
  /**
   * Provider of the value passed to injectCategoryRepository.
   */
  private final Provider<CategoryRepository> mCategoryRepositoryProvider;

  private final Provider<Prefs> mPrefsProvider;

  private final Provider<AttachmentManager> mAttachmentManagerProvider;

  private final Provider<Context> mContextProvider;

  /**
   * Provider of the value passed to injectDateUtil, the last of the four writes.
   */
  private final Provider<DateUtils> mDateUtilProvider;

  public OverviewActivity_EntryListAdapter_MembersInjector(
      Provider<CategoryRepository> mCategoryRepositoryProvider,
      Provider<Prefs> mPrefsProvider,
      Provider<AttachmentManager> mAttachmentManagerProvider,
      Provider<Context> mContextProvider,
      Provider<DateUtils> mDateUtilProvider) {
    this.mCategoryRepositoryProvider = mCategoryRepositoryProvider;
    this.mPrefsProvider = mPrefsProvider;
    this.mAttachmentManagerProvider = mAttachmentManagerProvider;
    this.mContextProvider = mContextProvider;
    this.mDateUtilProvider = mDateUtilProvider;
  }

  public static MembersInjector<OverviewActivity.EntryListAdapter> create(
      Provider<CategoryRepository> mCategoryRepositoryProvider,
      Provider<Prefs> mPrefsProvider,
      Provider<AttachmentManager> mAttachmentManagerProvider,
      Provider<Context> mContextProvider,
      Provider<DateUtils> mDateUtilProvider) {
    // Forwards the providers unchanged and in order; create does nothing beyond calling the
    // constructor.
    return new OverviewActivity_EntryListAdapter_MembersInjector(
        mCategoryRepositoryProvider,
        mPrefsProvider,
        mAttachmentManagerProvider,
        mContextProvider,
        mDateUtilProvider);
  }

  @Override
  public void injectMembers(OverviewActivity.EntryListAdapter instance) {
    // Rejects a null adapter before any provider is asked, so a null instance triggers no get()
    // calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() runs per call, so injecting the same adapter twice replaces all four fields with
    // freshly provided values.
    // The adapter has no context field any more; mContextProvider is not asked.
    AbstractEntryListAdapter_MembersInjector.injectCategoryRepository(instance, mCategoryRepositoryProvider.get());
    // Each value is obtained right before its own write, in the order repository, preferences,
    // attachments, date helper.
    AbstractEntryListAdapter_MembersInjector.injectPrefs(instance, mPrefsProvider.get());
    AbstractEntryListAdapter_MembersInjector.injectAttachmentManager(instance, mAttachmentManagerProvider.get());
    AbstractEntryListAdapter_MembersInjector.injectDateUtil(instance, mDateUtilProvider.get());
  }
}
