// Stand-in for the dependency-injection library's caching provider: it keeps the first value.
package daggerlite

import inject.ValueProvider

class CachedProvider private constructor(provider: ValueProvider) : ValueProvider {
    private val value by lazy { provider.get() }

    override fun get() = value

    companion object {
        fun of(provider: ValueProvider): ValueProvider = CachedProvider(provider)
    }
}
