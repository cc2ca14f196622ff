// Stand-in for the in-app message display's injected component.
package components

import inject.ValueProvider

class DisplayComponent {
    var sharedProvider: ValueProvider? = null
    var cachedProvider: ValueProvider? = null
    var directProvider: ValueProvider? = null
    var primaryBinding: ValueProvider? = null
    var secondaryBinding: ValueProvider? = null
    var tertiaryBinding: ValueProvider? = null
    var quaternaryBinding: ValueProvider? = null
}
