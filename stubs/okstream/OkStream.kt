// Stand-in for the HTTP transport of an RPC client: a client stream and the state that starts it,
// recording the started request.
package okstream

import rpc.Headers

class MethodDescriptor(@JvmField val fullName: String)

class ClientStream(@JvmField val method: MethodDescriptor, @JvmField val state: TransportState) {
    @JvmField var useGet = false
}

class TransportState {
    @JvmField val lock = Any()
    @JvmField val started = ArrayList<Pair<Headers?, String>>()

    companion object {
        fun startStream(state: TransportState, headers: Headers?, path: String) {
            state.started.add(headers to path)
        }
    }
}
