// Stand-ins for small pieces of several libraries: in-app messaging's logger, a pager's
// accessibility delegate, and the video renderer's event dispatcher.
package shared

import android.os.Handler
import android.util.Log
import android.view.Surface
import androidx.viewpager2.widget.ViewPager2

object Logger {
    fun info(message: String) {
        Log.i("FIAM.Headless", message)
    }
}

class PagerAccessibility(@JvmField val pager: ViewPager2)

fun interface VideoListener {
    fun onRenderedFirstFrame(surface: Surface?, timeMs: Long)
}

class VideoEventDispatcher(@JvmField val handler: Handler?, @JvmField val listener: VideoListener)
