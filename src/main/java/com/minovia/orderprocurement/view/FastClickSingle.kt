package com.minovia.orderprocurement.view

/**
 * Guards a button against double taps: isClickAllowed() is true when the click may go ahead, that
 * is when at least interval ms passed since the last click that went ahead.
 */
class FastClickSingle(private val interval: Long) {

    fun isClickAllowed(): Boolean {
        val now = System.currentTimeMillis()
        if (now - sLastClick < interval) return false
        sLastClick = now
        return true
    }

    companion object {
        private var sLastClick = 0L
    }
}
