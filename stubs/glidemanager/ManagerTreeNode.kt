// Stand-in for Glide's request-manager tree node interface.
package glidemanager

interface ManagerTreeNode
