// Stand-in for the realtime database's write helpers: key checks and task completion.
package databaseutil

import com.google.android.gms.tasks.TaskCompletionSource
import database.DbError
import database.DbException
import java.util.regex.Pattern

/**
 * Rejects map keys at any depth that hold path-invalid characters; a completion error fails the
 * task.
 */
object Validation {
    @JvmField val invalidPathPattern: Pattern = Pattern.compile("[\\[\\]\\.#$]")

    /** Rejects map keys that hold . # $ [ ] or /. */
    fun checkWritable(plain: Any?) {
        if (plain !is Map<*, *>) return
        for ((key, child) in plain) {
            if (invalidPathPattern.matcher(key as String).find() || key.contains('/')) {
                throw DbException("Invalid key: $key")
            }
            checkWritable(child)
        }
    }
}

class CompletionBridge(private val source: TaskCompletionSource<Void>) {
    fun onComplete(error: DbError?) {
        if (error == null) source.setResult(null) else source.setException(DbException(error.message))
    }
}

class ResultPair<A, B>(@JvmField val first: A, @JvmField val second: B)
