package com.jaltero.modules.order.pendingreceive.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.jaltero.modules.order.pendingreceive.worker.PendingReceiveWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.newcorepro.R

/**
 * Purchase goods awaiting receipt (the list); "receive" opens the selection of lines to receive
 * over it, which shares the list's worker.
 */
class PendingReceiveActivity : BaseActivity(), WorkerProvider<PendingReceiveWorker>, Navigator {

    private val mWorker by lazy { PendingReceiveWorker(this) }

    override fun provideWorker(): PendingReceiveWorker = mWorker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentCatchEnable = true
        setContentView(R.layout.activity_pending_receive)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.listContainer, PendingReceiveListFragment()).commit()
        }
        findViewById<View>(R.id.toReceive).setOnClickListener {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, SelectReceiveItemFragment(), TAG_SELECT)
                    .addToBackStack(TAG_SELECT)
                    .commit()
        }
    }

    override fun closeSelectReceivesItems() {
        supportFragmentManager.popBackStack(TAG_SELECT, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    companion object {
        private const val TAG_SELECT = "select_receive_items"

        fun newIntent(context: Context): Intent = Intent(context, PendingReceiveActivity::class.java)
    }
}
