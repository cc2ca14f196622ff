// Stand-in for the realtime database's priority parsing: a priority is a string or a number.
package databasepriority

import database.DbException
import databasecore.DbPath
import databasesnapshot.TreeNode

object Priorities {
    fun parse(path: DbPath, priority: Any?): TreeNode {
        if (priority != null && priority !is String && priority !is Number) {
            throw DbException("Invalid priority at $path")
        }
        return TreeNode(priority, null)
    }
}
