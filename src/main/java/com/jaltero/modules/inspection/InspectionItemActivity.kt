/*
 * Shows one QcStandard passed in the intent as a list of inspection items, together with the
 * quantity available to inspect. onCreate reads the extras first, wraps the standard in a single
 * QcStandardWrap with count 1.0, and gives that one-item list to the adapter. It then sets up the
 * toolbar and the quantity label. newIntent writes the same extra keys that initData reads.
 */
package com.jaltero.modules.inspection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem

import com.jaltero.BaseActivity
import com.jaltero.bean.QcStandard
import com.jaltero.modules.inspection.adapters.InspectionItemAdapter
import com.jaltero.modules.inspection.entities.QcStandardWrap
import com.jaltero.newcorepro.R

import kotlinx.android.synthetic.main.activity_inspection_item.*

class InspectionItemActivity : BaseActivity() {

    private var qcStandard: QcStandard? = null

    // Set from the intent, or 0.0 when the extra is missing.
    private var needQCQuantity: Double? = null

    private val mInspectionAdapter: InspectionItemAdapter by lazy { InspectionItemAdapter(this) }

    private val qcStandards = ArrayList<QcStandardWrap>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection_item)
        // needQCQuantity must be read before initView shows it
        initData()
        initView()
    }

    private fun initData() {
        // The key must match the one newIntent writes.
        qcStandard = intent.getParcelableExtra("QcStandard")
        needQCQuantity = intent.getDoubleExtra("needQCQuantity", 0.0)
        initRecycleView()
        // The list always starts with exactly one entry, whose qcCount is 1.0.
        val qcStandardWrap = QcStandardWrap().apply {
            this.qcStandard = this@InspectionItemActivity.qcStandard
            qcCount = 1.0
        }
        qcStandards.add(qcStandardWrap)
        mInspectionAdapter.setData(qcStandards)
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.title = "检验项"
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // The Double is joined to the text unformatted, so a quantity of 3.0 shows as "3.0", not
        // "3".
        tv_inspection_number.text = "可检验数" + needQCQuantity + "台"
    }

    private fun initRecycleView() {
        rc_device_.layoutManager = LinearLayoutManager(this)
        rc_device_.adapter = mInspectionAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_inspection_item, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Any item other than action_clear, including a null item, goes to completeMenu.
        when (item?.itemId) {
            R.id.action_clear -> {
                clearMenu()
            }
            else -> {
                completeMenu()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun completeMenu() {

    }

    private fun clearMenu() {

    }

    companion object {
        /**
         * Either argument may be null; initData then reads a null standard or the 0.0 default.
         */
        fun newIntent(context: Context, qcStandard: QcStandard?, needQCQuantity: Double?): Intent {
            val intent = Intent(context, InspectionItemActivity::class.java)
            intent.putExtra("QcStandard", qcStandard)
            intent.putExtra("needQCQuantity", needQCQuantity)
            return intent
        }
    }
}
