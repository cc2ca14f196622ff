// Stand-in for the realtime database's location path.
package databasecore

import databasesnapshot.ChildKey

class DbPath(@JvmField val keys: List<String>) {
    fun back(): ChildKey? = keys.lastOrNull()?.let { ChildKey(it) }

    override fun toString() = "/" + keys.joinToString("/")
}
