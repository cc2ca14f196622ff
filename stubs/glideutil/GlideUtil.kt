// Stand-in for Glide's preconditions, executors and thread checks.
package glideutil

import android.os.Looper
import java.util.concurrent.Executor

object GlideChecks {
    @JvmField val directExecutor = Executor { it.run() }

    fun <T> requireNonNull(value: T?, message: String): T = value ?: throw NullPointerException(message)
}

object Threads {
    fun isBackgroundThread() = Looper.myLooper() != Looper.getMainLooper()
}
