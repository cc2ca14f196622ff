// Stand-in for in-app messaging's analytics events manager: the connector and its registration.
package inappanalytics

import analyticsbridge.AnalyticsConnector

class AnalyticsEventsBridge(@JvmField val connector: AnalyticsConnector) {
    @JvmField var handle: Any? = null
}
