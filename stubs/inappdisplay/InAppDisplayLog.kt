// Stand-in for in-app messaging's display log and its impression timer callback.
package inappdisplay

import android.util.Log

object DisplayLog {
    fun debug(message: String) {
        Log.d("FIAM.Display", message)
    }
}

interface TimerCallback {
    fun onImpressionTimerFinished()
}
