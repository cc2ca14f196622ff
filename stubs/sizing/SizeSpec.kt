// Stand-in for the material library's size spec of a changing view.
package sizing

import android.view.ViewGroup

interface SizeSpec {
    fun getWidth(): Int
    fun getHeight(): Int
    fun getPaddingStart(): Int
    fun getPadding(): Int
    fun getLayoutParams(): ViewGroup.LayoutParams
}
