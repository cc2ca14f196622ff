// Stand-in for the material navigation view and the listener the app sets for selected items.
package com.google.android.material.navigation

import android.content.Context
import android.widget.FrameLayout
import navigation.ItemSelectionListener

class NavigationView(context: Context) : FrameLayout(context) {
    @JvmField var listener: ItemSelectionListener? = null
}
