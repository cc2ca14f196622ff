// Stand-in for the media library's assertions and its bounded queue.
package media

object MediaAssertions {
    fun <T> requirePresent(value: T?): T = value ?: throw IllegalStateException()
}

/** A queue that holds at most `capacity` items. */
class BoundedQueue(@JvmField val capacity: Int)
