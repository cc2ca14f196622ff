// Stand-in for the analytics service: it logs and records each event.
package tracking

import android.content.Context
import android.util.Log

object EventTracker {
    @JvmField val events = ArrayList<String>()

    fun logEvent(context: Context, name: String) {
        Log.i("EventTracker", name)
        events.add(name)
    }
}
