package com.jaltero.ncui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.jaltero.ncui.R

/**
 * Shows view in a dialog along the bottom of the screen, as wide as the screen, sliding in and out;
 * a touch outside or back closes it. Returns the shown dialog.
 */
fun Context.showBottomDialog(view: View): Dialog {
    val dialog = Dialog(this, R.style.dialog_no_frame)
    dialog.setContentView(view)
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    dialog.window?.apply {
        setGravity(Gravity.BOTTOM)
        setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        setWindowAnimations(R.style.photo_dialog_animation)
    }
    dialog.show()
    return dialog
}

@JvmName("showBottomDialogIn")
fun showBottomDialog(context: Context, view: View): Dialog = context.showBottomDialog(view)
