// Stand-in for the in-app message display's binding factory: each get() builds binding `kind`
// from the three provided values.
package bindings

import display.ModuleProvider
import inject.ValueProvider

class Binding(@JvmField val kind: Int, @JvmField val values: List<Any?>)

class BindingFactory(
    private val shared: ValueProvider,
    private val cached: ValueProvider,
    private val direct: ModuleProvider,
    private val kind: Int
) : ValueProvider {
    override fun get() = Binding(kind, listOf(shared.get(), cached.get(), direct.get()))
}
