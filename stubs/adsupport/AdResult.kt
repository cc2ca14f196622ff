// Stand-in for a loaded ad's result.
package adsupport

class AdResult(@JvmField val adUnitId: String)
