// Stand-in for the material extended floating action button: collapsed, it is its icon with the
// smaller horizontal padding on each side.
package com.google.android.material.floatingactionbutton

import android.content.Context
import android.widget.Button

class ExtendedFloatingActionButton(context: Context, @JvmField val iconSize: Int) : Button(context) {
    val collapsedSize get() = minOf(paddingStart, paddingEnd) * 2 + iconSize

    val collapsedPadding get() = (collapsedSize - iconSize) / 2
}
