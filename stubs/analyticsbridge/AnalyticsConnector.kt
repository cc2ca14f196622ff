// Stand-in for the analytics connector: listeners register under an origin and get each event
// delivered for it.
package analyticsbridge

fun interface AnalyticsListener {
    fun onEvent(name: String)
}

class AnalyticsConnector {
    private val listeners = ArrayList<Pair<String, AnalyticsListener>>()

    /** Returns the registration as its handle. */
    fun registerListener(origin: String, listener: AnalyticsListener): Any = (origin to listener).also { listeners.add(it) }

    fun deliver(origin: String, name: String) {
        for ((registered, listener) in listeners) if (registered == origin) listener.onEvent(name)
    }
}
