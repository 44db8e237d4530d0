package com.jaltero.modules

import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment

/**
 * Base of the module screens' fragments.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Tells the user a load failed: message in a long Snackbar over this fragment's view, whose
     * action ("点击重试") runs retry. Does nothing once the view is gone.
     */
    fun loadingFailAndRetry(message: String, retry: () -> Unit) {
        val root = view ?: return
        Snackbar.make(root, message, Snackbar.LENGTH_LONG)
                .setAction(com.jaltero.ncui.R.string.click_to_retry) { retry() }
                .show()
    }
}
