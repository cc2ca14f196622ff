// Stand-in for a widget library's listener and callback interfaces.
package widget

interface WidgetListener

interface WidgetCallback
