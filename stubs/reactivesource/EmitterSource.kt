// Stand-in for the reactive source that in-app messaging subscribes to analytics with.
package reactivesource

import reactive.Emitter

interface EmitterSource {
    fun subscribeToAnalytics(emitter: Emitter?)
}
