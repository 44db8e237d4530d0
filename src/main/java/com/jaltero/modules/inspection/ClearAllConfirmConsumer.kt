/*
 * Asks the user to confirm clearing everything whenever any event arrives, in an alert dialog. The
 * confirm button gets ClearAllPositiveListener built around this consumer, which exposes the
 * fragment.
 */
package com.jaltero.modules.inspection

import android.support.v7.app.AlertDialog
import com.jaltero.ncui.R
import io.reactivex.functions.Consumer

/**
 *
 * 清除所有确定
 *
 */
internal class ClearAllConfirmConsumer(val fragment: ProcedureQcUpdateFragment) : Consumer<Any?> {

    override fun accept(t: Any?) {
        // No dialog appears when the fragment has no context, such as after it is detached.
        fragment.context?.run {
            AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(com.jaltero.newcorepro.R.string.clear_all_info)
                    .setPositiveButton(com.jaltero.procedure.R.string.ensure, ClearAllPositiveListener(this@ClearAllConfirmConsumer))
                    .setNegativeButton(R.string.cancel, ClearAllNegativeListener)
                    .show()
        }
    }

}
