// Stand-in for the RPC library's tracing: it counts started tasks.
package tracing

object TaskTrace {
    @JvmField val impl = Any()
    var started = 0

    fun startTask() {
        started++
    }
}
