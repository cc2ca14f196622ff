// Stand-in for the data store library's cache states, its corruption error and the callback that
// recovers from it.
package datastore

import java.io.IOException

sealed class CacheState(@JvmField val version: Int)

object UninitializedState : CacheState(-1)

class DataState(@JvmField val value: Any?, version: Int) : CacheState(version)

class FailedReadState(@JvmField val error: Throwable, version: Int) : CacheState(version)

class FinalState(@JvmField val error: Throwable) : CacheState(Int.MAX_VALUE)

class CorruptionError(message: String) : IOException(message)

interface CorruptionRecovery<T> {
    fun invokeCallback(exception: CorruptionError?): T
}
