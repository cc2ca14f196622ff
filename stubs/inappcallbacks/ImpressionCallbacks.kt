// Stand-in for in-app messaging's display callbacks: it counts impressions.
package inappcallbacks

class ImpressionCallbacks {
    var impressions = 0

    fun impressionDetected() {
        impressions++
    }
}
