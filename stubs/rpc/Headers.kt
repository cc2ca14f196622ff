// Stand-in for an RPC library's request headers.
package rpc

class Headers(@JvmField val values: Map<String, String>)
