package com.jaltero

import com.jaltero.ncbase.PDAHelper

/**
 * A screen that takes codes from the PDA's scanner while it is in front: each code read goes to
 * onDecodeResult.
 */
abstract class BaseQRScanActivity : BaseActivity() {
    private val pdaHelper by lazy {
        PDAHelper.CillicoHelper(this, object : PDAHelper.CillicoHelper.OnScanResultListener {
            override fun onScanResult(content: String) = onDecodeResult(content)
        })
    }

    abstract fun onDecodeResult(content: String)

    override fun onResume() {
        super.onResume()
        pdaHelper.onResume()
    }

    override fun onPause() {
        pdaHelper.onPause()
        super.onPause()
    }
}
