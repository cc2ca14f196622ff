package appcore

import android.content.Context

/**
 * Holds the application context that the launcher sets, for code that has no context of its own.
 */
object AppContextProvider {
    lateinit var context: Context

    fun get(): Context = context
}
