// Stand-in for the flow library's atomic state cell: it holds FlowMarkers.nullMarker for null.
package flow

import flowinternal.FlowMarkers
import java.util.concurrent.atomic.AtomicReference

class StateCell(initial: Any?) {
    private val state = AtomicReference(initial ?: FlowMarkers.nullMarker)

    fun load(): Any? = state.get().takeUnless { it === FlowMarkers.nullMarker }

    fun compareAndSwap(expected: Any?, new: Any?) = state.compareAndSet(expected, new)
}
