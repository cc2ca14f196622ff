// Stand-in for the realtime database's child keys and stored nodes.
package databasesnapshot

class ChildKey(@JvmField val name: String)

/** A stored value with its priority node (null for none). */
class TreeNode(@JvmField val value: Any?, @JvmField val priority: TreeNode?)
