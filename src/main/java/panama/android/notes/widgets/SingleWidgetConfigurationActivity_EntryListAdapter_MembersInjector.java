/*
 * Fills the injected fields of the widget picker's EntryListAdapter from five providers supplied
 * at construction. It does this through the static setters of
 * AbstractEntryListAdapter_MembersInjector. create is a static factory equivalent to the
 * constructor. injectMembers calls get on each provider it uses every time it runs, so the
 * providers' own scoping decides whether adapters share instances.
 */
package panama.android.notes.widgets;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.AbstractEntryListAdapter_MembersInjector;
import panama.android.notes.model.CategoryRepository;
import panama.android.notes.support.AttachmentManager;
import panama.android.notes.support.DateUtils;
import panama.android.notes.support.Prefs;

public final class SingleWidgetConfigurationActivity_EntryListAdapter_MembersInjector implements MembersInjector<SingleWidgetConfigurationActivity.EntryListAdapter> {
  /**
   * Providers are stored rather than values, so nothing is resolved until injectMembers runs.
   */
  private final Provider<CategoryRepository> mCategoryRepositoryProvider;

  private final Provider<Prefs> mPrefsProvider;

  private final Provider<AttachmentManager> mAttachmentManagerProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<DateUtils> mDateUtilProvider;

  public SingleWidgetConfigurationActivity_EntryListAdapter_MembersInjector(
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

  public static MembersInjector<SingleWidgetConfigurationActivity.EntryListAdapter> create(
      Provider<CategoryRepository> mCategoryRepositoryProvider,
      Provider<Prefs> mPrefsProvider,
      Provider<AttachmentManager> mAttachmentManagerProvider,
      Provider<Context> mContextProvider,
      Provider<DateUtils> mDateUtilProvider) {
    return new SingleWidgetConfigurationActivity_EntryListAdapter_MembersInjector(mCategoryRepositoryProvider, mPrefsProvider, mAttachmentManagerProvider, mContextProvider, mDateUtilProvider);
  }

  @Override
  public void injectMembers(
      SingleWidgetConfigurationActivity.EntryListAdapter instance) {
    // A null adapter is rejected before any provider is asked, so no dependency is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call sets one of the four fields, matching the provider of the same name. The adapter
    // has no context field any more; mContextProvider is not asked.
    AbstractEntryListAdapter_MembersInjector.injectCategoryRepository(instance, mCategoryRepositoryProvider.get());
    AbstractEntryListAdapter_MembersInjector.injectPrefs(instance, mPrefsProvider.get());
    AbstractEntryListAdapter_MembersInjector.injectAttachmentManager(instance, mAttachmentManagerProvider.get());
    AbstractEntryListAdapter_MembersInjector.injectDateUtil(instance, mDateUtilProvider.get());
  }
}
