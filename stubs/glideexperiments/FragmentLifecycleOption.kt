// Stand-in for Glide's experiment that ties a fragment's request manager to its lifecycle.
package glideexperiments

class FragmentLifecycleOption
