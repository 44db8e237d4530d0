package com.jaltero.ncui.activity

/**
 * A fragment on BaseActivity's back stack that wants the back key first (with
 * childFragmentCatchEnable on).
 */
interface OnBackPressedCatcher {
    /**
     * Returns true when the back press was handled here, so the activity does nothing more.
     */
    fun onBackPressed(): Boolean
}
