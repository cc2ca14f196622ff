// Stand-in for the realtime database's iterator over a path's keys.
package databasepath

import databasecore.DbPath
import databasesnapshot.ChildKey

class PathIterator(path: DbPath) : Iterator<ChildKey> {
    private val keys = path.keys.iterator()

    override fun hasNext() = keys.hasNext()

    override fun next() = ChildKey(keys.next())
}
