// Stand-in for the in-app messaging listener adapter: role 6 passes each analytics event name to
// its target emitter.
package listeners

import analyticsbridge.AnalyticsListener
import reactive.Emitter

class ListenerAdapter(@JvmField val type: Int, unused: Boolean) : AnalyticsListener {
    @JvmField var target: Any? = null

    override fun onEvent(name: String) {
        (target as Emitter).onNext(name)
    }
}
