// Stand-in for the navigation view's item selection listener, which the app hands in.
package navigation

import android.view.MenuItem

fun interface ItemSelectionListener {
    fun onItemSelected(item: MenuItem): Boolean
}
