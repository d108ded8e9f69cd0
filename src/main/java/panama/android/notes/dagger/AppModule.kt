/*
 * Binds the App handed to the constructor as both App and Context, and builds Prefs from that
 * context.
 */
package panama.android.notes.dagger

import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import panama.android.notes.App
import panama.android.notes.support.Prefs

/**
 * Provides the application itself, its context and the app-wide Prefs.
 */
@Module
class AppModule(private val app: App) {

    @Provides
    fun provideContext(): Context {
        return app
    }

    /**
     * Singleton, so the component keeps one Prefs for its whole life.
     */
    @Singleton
    @Provides
    fun providePrefs(context: Context): Prefs {
        return Prefs(context)
    }

    @Provides
    fun provideApp(): App {
        return app
    }
}
