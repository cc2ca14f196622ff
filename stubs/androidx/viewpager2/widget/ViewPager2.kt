// Stand-in for the ViewPager2 widget: the current item and whether user input may change it.
package androidx.viewpager2.widget

import android.content.Context
import android.view.View

class ViewPager2(context: Context) : View(context) {
    var currentItem = 0

    var isUserInputEnabled = true
}
