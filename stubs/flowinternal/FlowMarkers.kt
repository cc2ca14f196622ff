// Stand-in for the flow library's internal marker objects.
package flowinternal

object FlowMarkers {
    @JvmField val nullMarker = Any()
}
