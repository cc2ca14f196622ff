// Stand-in for an HTTP/2 transport: a stream's id and flow control, and the transport listener.
package transport

interface TransportListener

class FlowControl {
    @JvmField val enabled = HashMap<Int, Boolean>()

    fun applyState(streamId: Int, enabled: Boolean) {
        this.enabled[streamId] = enabled
    }
}

class StreamState(@JvmField val streamId: Int, @JvmField val flowControl: FlowControl)
