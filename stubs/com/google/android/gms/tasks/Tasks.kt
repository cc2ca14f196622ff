// Stand-in for the Play services tasks library: a task completes once, with a result or an
// exception, and then tells its listeners.
package com.google.android.gms.tasks

open class Task<T> {
    var isComplete = false
        private set
    var result: T? = null
        private set
    var exception: Exception? = null
        private set
    private val listeners = ArrayList<(Task<T>) -> Unit>()

    val isSuccessful get() = isComplete && exception == null

    /**
     * Runs the listener on the calling or completing thread, whereas Play services calls it on the
     * main thread.
     */
    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> {
        synchronized(this) { if (!isComplete) return apply { listeners.add(listener) } }
        listener(this)
        return this
    }

    internal fun complete(value: T?, error: Exception?) {
        synchronized(this) {
            check(!isComplete) { "Task is already complete" }
            result = value
            exception = error
            isComplete = true
        }
        listeners.forEach { it(this) }
    }
}

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(value: T?) = task.complete(value, null)

    fun setException(error: Exception) = task.complete(null, error)
}

fun interface SuccessContinuation<T, R> {
    fun then(result: T): Task<R>
}

object Tasks {
    fun <T> forResult(value: T?): Task<T> = TaskCompletionSource<T>().apply { setResult(value) }.task

    /** Completes when every task has completed; fails with the first failure, if any. */
    fun whenAll(vararg tasks: Task<*>): Task<Void> {
        // With no tasks this never completes, unlike Play services, which returns an already
        // successful task.
        val source = TaskCompletionSource<Void>()
        var left = tasks.size
        for (task in tasks) {
            task.addOnCompleteListener {
                val last = synchronized(source) { --left == 0 }
                if (last) {
                    val failure = tasks.firstNotNullOfOrNull { it.exception }
                    if (failure == null) source.setResult(null) else source.setException(failure)
                }
            }
        }
        return source.task
    }
}
