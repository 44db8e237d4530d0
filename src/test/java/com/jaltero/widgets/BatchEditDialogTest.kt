package com.jaltero.widgets

import com.jaltero.Screens
import android.support.v7.app.AlertDialog
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.ncui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Entering a custom batch number, checked against the stand-in's batches as it is typed. */
@RunWith(RobolectricTestRunner::class)
class BatchEditDialogTest {
    @get:Rule
    val backend = Backend()

    private fun open(onEdit: (String) -> Unit): Pair<AlertDialog, EditText> {
        val activity = Screens.login(backend)
        // as SelectBatchActivity / SelectLocationActivity do from their "new" menu item
        BatchEditDialog.showDialog(activity) { onEdit(it) }
        val dialog = Screens.latestDialog() as AlertDialog
        return dialog to dialog.findViewById<EditText>(R.id.edit_text)!!
    }

    private fun checks() = backend.server.requests().filter { it.path == "/api/inventory/batch/check" }

    @Test
    fun aFreeBatchNumberEnablesOkAndIsHandedBack() {
        var entered: String? = null
        val (dialog, edit) = open { entered = it }
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertFalse(ok.isEnabled)

        edit.setText("B20261299")
        backend.await { ok.isEnabled }
        assertEquals("B20261299", checks().last().params["text"])
        assertNull(edit.error)

        ok.performClick()
        Screens.idle()
        assertEquals("B20261299", entered)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aTakenBatchNumberIsRefusedUntilTheTextIsFreeAgain() {
        var entered: String? = null
        val (dialog, edit) = open { entered = it }
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

        // B20261201 is a batch the stand-in holds: the field shows the error and OK stays off
        edit.setText("B20261201")
        backend.await { edit.error != null }
        assertEquals("该库存批次号已存在", edit.error.toString())
        assertFalse(ok.isEnabled)

        // one more character makes it a new number: OK comes back
        edit.append("5")
        backend.await { ok.isEnabled }
        assertEquals(listOf("B20261201", "B202612015"), checks().map { it.params["text"] })

        // emptying the field disables OK without asking the server
        edit.setText("")
        assertFalse(ok.isEnabled)
        assertEquals(2, checks().size)
        assertTrue(dialog.isShowing)
        assertNull(entered)
    }
}
