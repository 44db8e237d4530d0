/*
 * Dismisses the dialog on click, then passes fragment.id_2, the text from et_page_name and a
 * ModificationResultCallback to the fragment's mWorker.modificationDeviceName.
 */
package com.jaltero.modules.procedure

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText

import com.jaltero.newcorepro.R

internal class EditDialogClickListener(val fragment: DeviceBoardFragment, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        fragment.mWorker.modificationDeviceName(fragment.id_2, (fragment.dialogView?.findViewById<EditText>(R.id.et_page_name)?.editableText).toString(), ModificationResultCallback(this))
    }

}
