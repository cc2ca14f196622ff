// Stand-in for the accessibility view command interface.
package accessibility

import android.view.View

interface ViewCommand {
    fun advancePage(v: View): Boolean
}
