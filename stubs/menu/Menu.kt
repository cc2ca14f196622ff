// Stand-in for the menu library's model and its callback.
package menu

import android.view.MenuItem

class MenuModel

interface MenuCallback {
    fun onEventDispatched(menu: MenuModel?, item: MenuItem): Boolean
    fun onPopupClosed(menu: MenuModel?)
}
