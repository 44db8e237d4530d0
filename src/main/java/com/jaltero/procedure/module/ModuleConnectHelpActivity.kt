/*
 * Shows a fixed help layout under a toolbar whose back arrow closes the screen; it reads no extras
 * and makes no requests.
 */
package com.jaltero.procedure.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import kotlinx.android.synthetic.main.pd_activity_module_connect_help.*

/** What to check when a machine's IoT module has no connection. */
class ModuleConnectHelpActivity : BaseActivity() {

    companion object {
        /**
         * No extras are needed, since everything shown comes from the layout.
         */
        fun newIntent(context: Context): Intent = Intent(context, ModuleConnectHelpActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_module_connect_help)
        setSupportActionBar(helpToolbar)
        helpToolbar.setNavigationOnClickListener { finish() }
    }
}
