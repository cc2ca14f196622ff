// Stand-in for the realtime database's scheduled work: role 28 writes a node at a reference and
// reports completion to the CompletionBridge of its pending pair.
package runnables

import database.DbReference
import databasesnapshot.TreeNode
import databaseutil.CompletionBridge
import databaseutil.ResultPair

class TaskRunnable(
    private val ref: DbReference,
    private val node: TreeNode,
    private val pending: ResultPair<*, *>,
    private val unused: Boolean,
    @JvmField val type: Int
) : Runnable {
    override fun run() {
        ref.repo.write(ref.path, node.value, pending.second as CompletionBridge)
    }
}
