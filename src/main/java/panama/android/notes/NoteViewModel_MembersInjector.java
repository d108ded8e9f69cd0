package panama.android.notes;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.support.AttachmentManager;

/**
 * Sets the NoteViewModel fields; the BaseNotesViewModel fields are set by BaseNotesViewModel_MembersInjector. The fields are written directly, so they
 * must stay non-private and non-final.
 */
public final class NoteViewModel_MembersInjector implements MembersInjector<NoteViewModel> {
    private final Provider<AttachmentManager> attachmentManagerProvider;

    private final Provider<CategoryRepository> categoryRepositoryProvider;

    public NoteViewModel_MembersInjector(Provider<AttachmentManager> attachmentManagerProvider,
            Provider<CategoryRepository> categoryRepositoryProvider) {
        this.attachmentManagerProvider = attachmentManagerProvider;
        this.categoryRepositoryProvider = categoryRepositoryProvider;
    }

    public static MembersInjector<NoteViewModel> create(Provider<AttachmentManager> attachmentManagerProvider,
            Provider<CategoryRepository> categoryRepositoryProvider) {
        return new NoteViewModel_MembersInjector(attachmentManagerProvider, categoryRepositoryProvider);
    }

    @Override
    public void injectMembers(NoteViewModel instance) {
        injectAttachmentManager(instance, attachmentManagerProvider.get());
        injectCategoryRepository(instance, categoryRepositoryProvider.get());
    }

    public static void injectAttachmentManager(NoteViewModel instance, AttachmentManager attachmentManager) {
        instance.attachmentManager = attachmentManager;
    }

    public static void injectCategoryRepository(NoteViewModel instance, CategoryRepository categoryRepository) {
        instance.categoryRepository = categoryRepository;
    }
}
