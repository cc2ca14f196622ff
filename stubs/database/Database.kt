// Stand-in for the realtime database client and its server: one shared in-memory tree that
// raises child events to the listeners of a location when a child's data really changes.
package database

import databasecore.DbPath
import databasedata.ChildSnapshot
import databaseutil.CompletionBridge

interface ChildListener {
    fun onNamedEvent(event: ChildSnapshot, previousName: String?)
    fun showDailyRewardDialog(event: ChildSnapshot)
    fun onChildRemoved(snapshot: ChildSnapshot?)
    fun onDisplayed(snapshot: ChildSnapshot?)
    fun onError(error: DbError)
}

class DbError(val message: String)

class DbException(message: String) : RuntimeException(message)

class DbReference(@JvmField val repo: Repo, @JvmField val path: DbPath) {
    fun key(): String? = path.back()?.name

    fun child(name: String) = DbReference(repo, DbPath(path.keys + name.split("/")))

    /** Raises the existing children as added, then every later change. */
    fun addChildListener(listener: ChildListener) = repo.addListener(this, listener)
}

class Repo {
    /** The whole tree as plain maps; a write copies the maps on its path, so old trees stay as they were. */
    @JvmField var data: Any? = null
    @JvmField val listeners = ArrayList<Pair<DbReference, ChildListener>>()
    private val events = ArrayDeque<() -> Unit>()
    private var raising = false

    fun reference(path: String) = DbReference(this, DbPath(emptyList())).child(path)

    fun scheduleNow(task: Runnable) = task.run()

    fun addListener(ref: DbReference, listener: ChildListener) {
        listeners.add(ref to listener)
        val tree = data
        events.add { raise(ref, listener, null, tree) }
        drain()
    }

    fun write(path: DbPath, value: Any?, done: CompletionBridge?) {
        val old = data
        val new = put(old, path.keys, value)
        data = new
        for ((ref, listener) in listeners) events.add { raise(ref, listener, old, new) }
        done?.onComplete(null)
        drain()
    }

    /** Raises queued events in order; a write made by a listener queues its events behind them. */
    private fun drain() {
        if (raising) return
        raising = true
        try {
            while (events.isNotEmpty()) events.removeFirst()()
        } finally {
            raising = false
        }
    }

    fun get(path: DbPath): Any? = children(data, path.keys)

    private fun children(tree: Any?, keys: List<String>): Any? = keys.fold(tree) { node, key -> (node as? Map<*, *>)?.get(key) }

    private fun raise(ref: DbReference, listener: ChildListener, oldTree: Any?, newTree: Any?) {
        val before = children(oldTree, ref.path.keys) as? Map<*, *> ?: emptyMap<String, Any?>()
        val after = children(newTree, ref.path.keys) as? Map<*, *> ?: emptyMap<String, Any?>()
        var previous: String? = null
        for ((key, value) in after) {
            if (before[key] != value) listener.onNamedEvent(ChildSnapshot(ref.child(key as String), value), previous)
            previous = key as String
        }
        for ((key, value) in before) {
            if (key !in after) listener.onChildRemoved(ChildSnapshot(ref.child(key as String), value))
        }
    }

    private fun put(node: Any?, keys: List<String>, value: Any?): Any? {
        if (keys.isEmpty()) return value
        val map = LinkedHashMap<Any?, Any?>(node as? Map<*, *> ?: emptyMap<Any?, Any?>())
        val child = put(map[keys[0]], keys.drop(1), value)
        if (child == null) map.remove(keys[0]) else map[keys[0]] = child
        return map.ifEmpty { null }
    }

    companion object {
        @JvmField val shared = Repo()
    }
}
