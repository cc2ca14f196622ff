// Stand-in for the HTTP transport of an RPC client: a client stream and the state that starts it,
// recording the started request.
package okstream

import io.grpc.Metadata
import io.grpc.MethodDescriptor

class ClientStream(@JvmField val method: MethodDescriptor<*, *>, @JvmField val state: TransportState) {
    @JvmField var useGet = false
}

class TransportState {
    @JvmField val lock = Any()
    @JvmField val started = ArrayList<Pair<Metadata?, String>>()

    companion object {
        fun startStream(state: TransportState, headers: Metadata?, path: String) {
            state.started.add(headers to path)
        }
    }
}
