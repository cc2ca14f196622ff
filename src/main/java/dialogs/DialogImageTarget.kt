package dialogs

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Target

/**
 * Role 1 receives the reward table image of a dialog: it becomes the dialog's background, `close`
 * dismisses the dialog, and the dialog is shown.
 */
class DialogImageTarget(@JvmField val type: Int, private val close: View, private val dialog: Dialog) : Target {
    override fun onResourceReady(resource: Drawable?) {
        dialog.window?.setBackgroundDrawable(resource)
        close.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
