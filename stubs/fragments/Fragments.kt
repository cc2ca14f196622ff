// Stand-in for the fragment host library: activities that host fragments, and the registries that
// hold a host's fragments.
package fragments

import android.app.Activity

open class HostActivity : Activity() {
    private val registry = FragmentRegistry()

    fun hostManager() = registry
}

class FragmentRegistry {
    @JvmField val store = Store()

    class Store {
        @JvmField val fragments = ArrayList<HostFragment>()

        fun allFragments(): List<HostFragment> = fragments
    }
}
