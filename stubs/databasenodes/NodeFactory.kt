// Stand-in for the realtime database's node creation.
package databasenodes

import databasesnapshot.TreeNode

object NodeFactory {
    fun fromValue(plain: Any?, priority: TreeNode) = TreeNode(plain, priority)
}
