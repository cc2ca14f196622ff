// Stand-in for the in-app message display's module: the three values a message display needs, and
// a provider of each.
package display

import inject.ValueProvider

class DisplayModule(vararg values: Any) {
    @JvmField val values = values.toList()
}

class ModuleProvider(private val module: DisplayModule, private val index: Int) : ValueProvider {
    override fun get() = module.values[index]
}
