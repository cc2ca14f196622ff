// Stand-in for the media player's video renderer: its output surface, event dispatcher, first-frame
// flag and dropped-buffer counts, and the runnable that delivers its events.
package video

import android.view.Surface
import shared.VideoEventDispatcher

interface VideoSinkListener {
    fun onRenderedFirstFrame()
    fun resetPlayer()
}

class VideoRenderer(@JvmField val eventDispatcher: VideoEventDispatcher) {
    @JvmField var outputSurface: Surface? = null
    @JvmField var firstFrameRendered = false
    var droppedInputBuffers = 0
    var droppedOutputBuffers = 0

    fun updateDroppedCounts(input: Int, output: Int) {
        droppedInputBuffers += input
        droppedOutputBuffers += output
    }
}

/** Role 0 tells the dispatcher's listener that the first frame was rendered on the surface. */
class VideoEventRunnable(
    private val dispatcher: VideoEventDispatcher,
    private val surface: Surface?,
    private val timeMs: Long,
    @JvmField val type: Int
) : Runnable {
    override fun run() {
        dispatcher.listener.onRenderedFirstFrame(surface, timeMs)
    }
}
